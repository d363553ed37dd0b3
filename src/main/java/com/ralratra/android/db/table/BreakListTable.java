/*
 * Stores a break list as a single row keyed by id 1, with the breaks as a Gson JSON array in one
 * TEXT column. insert serializes the list and replaces that row, getBreakList queries id 1 and
 * rebuilds the model through readBreakList, and clear deletes every row.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.pact.PactModel;

import java.util.List;

import timber.log.Timber;

public class BreakListTable extends BaseTable {

    public static final String TAG = BreakListTable.class.getSimpleName();

    public static final String TABLE_NAME = "break_list";
    public static final String BREAK_LIST_COL_ID = "_id";
    public static final String BREAK_LIST_COL_BREAKS = "breaks";
    /**
     * The _id primary key makes a second insert with id 1 conflict, so CONFLICT_REPLACE swaps the
     * row instead of adding another.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + BREAK_LIST_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + BREAK_LIST_COL_BREAKS + " TEXT "
            + ");";

    public BreakListTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(BreakListWrappingModel breakListModel) {
        cv = new ContentValues();
        cv.put(BREAK_LIST_COL_ID, 1); // single row, always id 1
        List<PactModel> breaks = breakListModel.getBreaks();
        // With null breaks the column is left out of cv; REPLACE deletes the old row first, so the
        // stored breaks become NULL rather than keeping the previous list.
        if (breaks != null) {
            String breaksJson = new Gson().toJson(breaks);
            cv.put(BREAK_LIST_COL_BREAKS, breaksJson);
        }

        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public BreakListWrappingModel getBreakList() {

        BreakListWrappingModel model = null;
        Cursor c = database.query(TABLE_NAME, null, BREAK_LIST_COL_ID + " = 1", null, null, null, null, null);
        try {
            // An empty table leaves model null, so callers get null before any break list has been
            // saved.
            if (c.moveToFirst()) {
                model = readBreakList(c);
            }
        } catch (Exception e) {
            // Cursor or JSON errors are logged and swallowed, returning null as for a missing row;
            // the finally block still closes the cursor.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    private BreakListWrappingModel readBreakList(Cursor cursor) {
        BreakListWrappingModel model = new BreakListWrappingModel();

        // A NULL column gives a null string, and Gson's fromJson returns null for it, so the model
        // then has null breaks.
        String breaks = cursor.getString(cursor.getColumnIndex(BREAK_LIST_COL_BREAKS));
        Gson gson = new Gson();
        List<PactModel> breakList = gson.fromJson(breaks, new TypeToken<List<PactModel>>() {
        }.getType());
        model.setBreaks(breakList);
        return model;
    }

    public void clear() {
        database.delete(TABLE_NAME, null, null);
    }
}
