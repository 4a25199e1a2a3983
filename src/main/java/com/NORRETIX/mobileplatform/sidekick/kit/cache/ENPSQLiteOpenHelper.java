/*
 * Creates the LocalCache table on first open, and on any version upgrade drops and recreates it,
 * so cached rows do not survive an upgrade.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the LocalCache table: logs kept while offline until the next batch upload.
 */
public class ENPSQLiteOpenHelper extends SQLiteOpenHelper {

    public ENPSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids rise in insertion order; requestpath, regdate and cachedata are all
        // required.
        db.execSQL("CREATE TABLE LocalCache (id INTEGER PRIMARY KEY AUTOINCREMENT, requestpath TEXT NOT NULL, regdate TEXT NOT NULL, cachedata TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LocalCache");
        onCreate(db);
    }
}
