/*
 * Opens resource.db at version 1 through one process-wide helper and creates the resource table
 * that the read, insert and delete code query by res_id and res_type.
 */
package com.prineza.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

    private static final String NAME = "resource.db";
    private static final int DATABASE_VERSION = 1;
    private static DBManager instance;

    public DBManager(Context context) {
        super(context, NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls from background tasks build only one helper; the
     * first context passed is the one kept.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    String CREATE_RES = "create table if not exists resource(" +
            "_id integer primary key autoincrement," +
            "res_id varchar(20)," +
            "res_type varchar(2)," +
            "res_name varchar(20)," +
            "res_image text, " +
            "res_size varchar(20)," +
            "res_path text)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only reruns the create statement, and "if not exists" leaves an existing
        // table and its columns unchanged.
        onCreate(db);
    }
}
