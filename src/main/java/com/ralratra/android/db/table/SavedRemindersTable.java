/*
 * Stores the reminder settings as one row with id 1: alarm hour and minute as integers and the
 * chosen pact types as a Gson JSON list. insert replaces that row, getSaveRemimbers reads it back
 * through readSavedReminders, and a missing row or a read error yields null.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.model.pact.PactType;

import java.util.List;

import timber.log.Timber;

public class SavedRemindersTable extends BaseTable {

    public static final String TAG = SavedRemindersTable.class.getSimpleName();

    public static final String TABLE_NAME = "saved_reminders";
    public static final String SAVED_COL_ID = "_id";
    public static final String SAVED_COL_HOUR = "alarm_hour";
    public static final String SAVED_COL_MINUTE = "alarm_minute";
    public static final String SAVED_COL_PACTS = "saved_pact_types";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + SAVED_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + SAVED_COL_HOUR + " INTEGER, "
            + SAVED_COL_MINUTE + " INTEGER, "
            + SAVED_COL_PACTS + " TEXT "
            + ");";

    public SavedRemindersTable(SQLiteDatabase db) {
        super(db);
    }

    public void insert(SavedRemindersModel savedRemindersModel) {
        cv = new ContentValues();
        cv.put(SAVED_COL_ID, 1); // single row, always id 1
        // Hour and minute are stored as given, e.g. 7 and 30 for 07:30, with no range check here.
        cv.put(SAVED_COL_HOUR, savedRemindersModel.getAlarmHour());
        cv.put(SAVED_COL_MINUTE, savedRemindersModel.getAlarmMinute());
        List<PactType> pactTypes = savedRemindersModel.getSavedPactTypes();
        // Without pact types the column is omitted; REPLACE drops the old row, so the stored list
        // becomes NULL and reads back as null.
        if (pactTypes != null) {
            String pactTypesJson = new Gson().toJson(pactTypes);
            cv.put(SAVED_COL_PACTS, pactTypesJson);
        }

        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SavedRemindersModel getSaveRemimbers() {

        SavedRemindersModel model = null;
        Cursor c = database.query(TABLE_NAME, null, SAVED_COL_ID + " = 1", null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                model = readSavedReminders(c);
            }
        } catch (Exception e) {
            // Errors while reading are logged and swallowed, so a null return can mean either no
            // row or a bad stored value.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    private SavedRemindersModel readSavedReminders(Cursor cursor) {
        SavedRemindersModel model = new SavedRemindersModel();

        int hour = cursor.getInt(cursor.getColumnIndex(SAVED_COL_HOUR));
        int minute = cursor.getInt(cursor.getColumnIndex(SAVED_COL_MINUTE));
        model.setAlarmHour(hour);
        model.setAlarmMinute(minute);

        String pactposJson = cursor.getString(cursor.getColumnIndex(SAVED_COL_PACTS));
        Gson gson = new Gson();
        // The TypeToken gives Gson the PactType element type so the list holds PactType objects;
        // NULL text makes fromJson return null.
        List<PactType> pactTypes = gson.fromJson(pactposJson, new TypeToken<List<PactType>>() {
        }.getType());
        model.setPactTypes(pactTypes);
        return model;
    }
}
