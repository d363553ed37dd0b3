/*
 * Base for the table helpers: holds the SQLiteDatabase they run on and a ContentValues field that
 * each shown insert replaces before filling.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {

    protected SQLiteDatabase database;
    protected ContentValues cv;


    public BaseTable(SQLiteDatabase database) {
        this.database = database;
    }
}
