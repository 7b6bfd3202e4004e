/*
 * Opens an older database file named orderdb, if one exists, so that drinks with ini=0 can be read
 * from its drinkTb table. openConnection first probes for the file with a read-only open, takes a
 * writable handle only when that works, and returns whether the file exists; getDrinksInOlderDb
 * may only be called after it returned true.
 */
package com.pelsarex.order4friends.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class O4FdbTransfer extends SQLiteOpenHelper {
    private SQLiteDatabase db;
    private Context mContext;
    private static String DB_NAME = "orderdb";

    public O4FdbTransfer(Context context) {
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }

    public boolean openConnection() {
        boolean exist = checkDataBase();
        if (exist) {
            // The check comes first because getWritableDatabase creates the file when it is
            // missing, and the empty onCreate would leave that file without drinkTb.
            this.db = this.getWritableDatabase();
        }
        return exist;
    }

    public void closeConnection() {
        this.db.close();
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;

        try {
            String path = mContext.getDatabasePath(DB_NAME).getPath();
            checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //do nothing, database doesn't exist
        }

        if (checkDb != null) {
            checkDb.close();
        }
        return checkDb != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getDrinksInOlderDb() {
        return this.db.rawQuery("SELECT * FROM drinkTb WHERE ini=0", null);
    }

}
