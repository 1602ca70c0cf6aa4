/*
 * Adds a resource row through the shared DBManager helper. It first queries by res_id, so an id
 * already present is not inserted again. Exceptions are printed and not thrown, so the caller gets
 * no sign of failure.
 */
package com.prineza.ar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {
    /**
     * 插入数据
     *
     * @param resId    资源ID
     * @param resName  资源名称
     * @param resImage 资源图片
     * @param resPath  资源路径
     * @param resType  资源类型
     * @param resSize  资源大小
     */
    public static void insertDB(Context context, String resId, String resName, String resImage, String resPath,
                                String resType, String resSize) {
        try {
            SQLiteDatabase writableDatabase = DBManager.getInstance(context).getWritableDatabase();
            //avoid duplicate insert same data
            String sql = "select * from resource where res_id =?";
            Cursor cursor = writableDatabase.rawQuery(sql, new String[]{resId});
            // A count of zero means the res_id is new; any existing match skips the insert. The
            // cursor is closed on both branches.
            if (cursor.getCount() <= 0) {
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("res_id", resId);
                values.put("res_name", resName);
                values.put("res_image", resImage);
                values.put("res_path", resPath);
                values.put("res_type", resType);
                values.put("res_size", resSize);

                // The row id or -1 that insert returns is not checked.
                writableDatabase.insert("resource", null, values);
                writableDatabase.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
