/*
 * Reads, on a background thread, every row of the resource table whose res_type equals the given
 * type and turns each row into a UserRes. The list goes to OnReadListener on the main thread. If
 * an exception occurs, its text is kept and reported through onFailed instead of the list.
 */
package com.prineza.ar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.prineza.ar.bean.UserRes;
import com.prineza.ar.listener.OnReadListener;

import java.util.ArrayList;

public class DBReadTask extends AsyncTask<Void,Void,ArrayList<UserRes>> {

    private String type;
    private Context context;
    private OnReadListener readListener;
    private String mException = "";

    public DBReadTask(Context context, String type, OnReadListener readListener) {
        this.context = context;
        this.type = type;
        this.readListener = readListener;
    }

    @Override
    protected ArrayList<UserRes> doInBackground(Void... voids) {
        // Created before the try, so a query that fails part way still returns whatever rows were
        // already read.
        ArrayList<UserRes> list = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = DBManager.getInstance(context).getReadableDatabase();
            String sql = "select * from resource where res_type = ?";
            Cursor cursor = readableDatabase.rawQuery(sql, new String[]{type});
            while (cursor.moveToNext()) {
                // Columns are found by name, so their order in the table does not matter; note
                // that the UserRes constructor takes them in a different order from the table.
                String resId = cursor.getString(cursor.getColumnIndex("res_id"));
                String resName = cursor.getString(cursor.getColumnIndex("res_name"));
                String resImage = cursor.getString(cursor.getColumnIndex("res_image"));
                String resPath = cursor.getString(cursor.getColumnIndex("res_path"));
                String resType = cursor.getString(cursor.getColumnIndex("res_type"));
                String resSize = cursor.getString(cursor.getColumnIndex("res_size"));
                UserRes userRes = new UserRes(resId, resName, resImage, resPath, resType, resSize);
                list.add(userRes);
            }
            cursor.close();
        } catch (Exception e) {
            // A null message falls back to toString, so any caught exception marks the read as
            // failed.
            mException = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<UserRes> res) {
        super.onPostExecute(res);
        // An empty mException means success, even when no rows matched and the list is empty.
        if (mException.equals("")) {
            readListener.onFinish(res);
        } else {
            readListener.onFailed(mException);
        }
    }
}
