/*
 * Opens the SQLite file NineCut.db at schema version 2, and creates or upgrades the grid table
 * that GridDao reads and writes. One instance is kept in a static field and handed out by
 * getInstance.
 */
package com.lordavia.longfigurecollage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GridDbHelper extends SQLiteOpenHelper {

    public static GridDbHelper instance;

    private String createTableSql = "CREATE TABLE grid(grid_id INTEGER PRIMARY KEY AUTOINCREMENT,grid_time TEXT,grid_row INTEGER,grid_clo INTEGER,grid_original_path TEXT,grid_paths TEXT,grid_type INTEGER,grid_model_id INTEGER )";

    public GridDbHelper(Context context) {
        // Version 2 is the number that onUpgrade compares against when it migrates an older file.
        super(context, "NineCut.db", null, 2);
    }

    public synchronized static GridDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GridDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled, and any other version pair leaves the
        // schema as it is; a fresh install gets both columns from createTableSql instead.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("Alter table grid add column grid_type INTEGER ");
            db.execSQL("Alter table grid add column grid_model_id INTEGER ");
        }
    }

}
