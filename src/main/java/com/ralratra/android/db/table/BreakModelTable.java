/*
 * Keeps one break period as row id 1, with start and end stored as text. insert overwrites that
 * row via CONFLICT_REPLACE, getBreak reads it back through readBreak or returns null when the row
 * is missing or reading fails, and clear empties the table.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralratra.android.model.BreakModel;

import timber.log.Timber;

public class BreakModelTable extends BaseTable {

    public static final String TAG = BreakModelTable.class.getSimpleName();

    public static final String TABLE_NAME = "break_model";
    public static final String BREAK_MODEL_COL_ID = "_id";
    public static final String BREAK_MODEL_COL_START = "break_start";
    public static final String BREAK_MODEL_COL_END = "break_end";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + BREAK_MODEL_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + BREAK_MODEL_COL_START + " TEXT, "
            + BREAK_MODEL_COL_END + " TEXT "
            + ");";

    public BreakModelTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(BreakModel breakListModel) {
        cv = new ContentValues();
        cv.put(BREAK_MODEL_COL_ID, 1); // single row, always id 1
        // Null start or end values are stored as SQL NULL and come back as null strings from
        // readBreak.
        cv.put(BREAK_MODEL_COL_START, breakListModel.getBreakStart());
        cv.put(BREAK_MODEL_COL_END, breakListModel.getBreakEnd());

        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public BreakModel getBreak() {

        BreakModel model = null;
        // insert writes only row 1, so this filter matches at most one row.
        Cursor c = database.query(TABLE_NAME, null, BREAK_MODEL_COL_ID + " = 1", null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                model = readBreak(c);
            }
        } catch (Exception e) {
            // Errors are logged and yield null, the same result as an empty table.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    private BreakModel readBreak(Cursor cursor) {
        BreakModel model = new BreakModel();

        model.setBreakEnd(cursor.getString(cursor.getColumnIndex(BREAK_MODEL_COL_END)));
        model.setBreakStart(cursor.getString(cursor.getColumnIndex(BREAK_MODEL_COL_START)));

        return model;
    }

    public void clear() {
        database.delete(TABLE_NAME, null, null);
    }
}
