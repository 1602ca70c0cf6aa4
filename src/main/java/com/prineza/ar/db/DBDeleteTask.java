/*
 * Removes a batch of user resources in the background: for each entry it deletes the directory
 * holding its file, then its row in the resource table, through the shared DBManager helper. The
 * outcome reaches OnDeleteListener on the main thread, as onDelete on success or onFailed with the
 * captured exception text.
 */
package com.prineza.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.prineza.ar.bean.UserRes;
import com.prineza.ar.listener.OnDeleteListener;
import com.prineza.ar.util.FileUtils;

import java.util.List;

public class DBDeleteTask extends AsyncTask<Void,Void,Boolean> {

    private Context context;
    private List<UserRes> delList;
    private String mException = "";
    private OnDeleteListener deleteListener;

    public DBDeleteTask(Context context, List<UserRes> delList, OnDeleteListener deleteListener) {
        this.context = context;
        this.delList = delList;
        this.deleteListener = deleteListener;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            SQLiteDatabase writableDatabase = DBManager.getInstance(context).getWritableDatabase();
            for(int i = 0; i<delList.size(); i++){
                UserRes  res = delList.get(i);
                String pathStr = res.getUrPath();
                // Keeps the path up to and including the last slash, so "a/b/c.png" becomes "a/b/"
                // and the whole parent directory is deleted. With no slash, subIdx is -1 and the
                // result is empty.
                int subIdx = pathStr.lastIndexOf("/");
                pathStr = pathStr.substring(0,subIdx+1);
                if(FileUtils.isFileExists(pathStr)){
                    FileUtils.deleteDir(pathStr);
                }
                // The row is removed by res_id even when no directory was found on disk.
                writableDatabase.delete("resource","res_id = ?", new String[]{res.getUrId()});
            }
            writableDatabase.close();
            return true;
        }catch (Exception e){
            // A null message falls back to toString, which includes the class name, so a failure
            // still leaves mException non-empty.
            mException = e.getMessage() == null ? e.toString() : e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if(success){
            deleteListener.onDelete();
        }else{
            // If a failure's message is an empty string, neither callback runs.
            if(!mException.equals("")){
                deleteListener.onFailed(mException);
            }
        }
    }
}
