/*
 * Persists an in-progress gym workout as a single row with id 1, keeping scalar fields as integers
 * and the locations, attendance and gym objects as Gson JSON text. Because insert always uses id
 * 1, a row saved as failed replaces one saved as succeeded and vice versa; the failed column then
 * decides whether getGymAttendanceModel and deleteGymAttendance see that row. readGymAttendance
 * reverses the serialization column by column.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;

import java.util.List;

import timber.log.Timber;

public class GymAttendanceTable extends BaseTable {

    public static final String TAG = GymAttendanceTable.class.getSimpleName();

    public static final String TABLE_NAME = "gym_attendance_table";
    public static final String GYM_COL_ID = "_id";
    public static final String GYM_COL_LOCATIONS = "locations";
    public static final String GYM_COL_PAYMENT_SOURCE = "payment_source";
    public static final String GYM_COL_ATTENDANCE_MODEL = "attendance_model";
    public static final String GYM_COL_GYM_MODEL = "gym_model";
    public static final String GYM_COL_WORKOUT_STATUS = "workout_status";
    public static final String GYM_COL_WORKOUT_PAUSED = "workoutPaused";
    public static final String GYM_COL_FAILED = "failed";
    /**
     * Booleans live in INTEGER columns holding 0 or 1; the id primary key makes the fixed id 1
     * conflict, so REPLACE overwrites the existing row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + GYM_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + GYM_COL_LOCATIONS + " TEXT, "
            + GYM_COL_PAYMENT_SOURCE + " TEXT, "
            + GYM_COL_ATTENDANCE_MODEL + " TEXT, "
            + GYM_COL_GYM_MODEL + " TEXT, "
            + GYM_COL_WORKOUT_STATUS + " INTEGER, "
            + GYM_COL_WORKOUT_PAUSED + " INTEGER, "
            + GYM_COL_FAILED + " INTEGER "
            + ");";

    public GymAttendanceTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(GymAttendanceModel attendanceModel, boolean succeeded) {
        cv = new ContentValues();
        cv.put(GYM_COL_ID, 1); // single row, always id 1
        // The flag is stored inverted: succeeded true writes failed = 0, false writes failed = 1.
        cv.put(GYM_COL_FAILED, succeeded ? 0 : 1);
        cv.put(GYM_COL_WORKOUT_PAUSED, attendanceModel.isWorkoutPaused() ? 1 : 0);
        cv.put(GYM_COL_WORKOUT_STATUS, attendanceModel.getWorkoutStatus());
        List<Location> locations = attendanceModel.getLocations();
        // Null lists or objects are left out of cv, and since REPLACE deletes the old row first,
        // those columns become NULL rather than keeping earlier values.
        if (locations != null) {
            String locationJson = new Gson().toJson(locations);
            cv.put(GYM_COL_LOCATIONS, locationJson);
        }
        AttendanceModel attendance = attendanceModel.getAttendance();
        if (attendance != null) {
            String attendanceJson = new Gson().toJson(attendance);
            cv.put(GYM_COL_ATTENDANCE_MODEL, attendanceJson);
        }
        GymModel gymModel = attendanceModel.getWorkoutGym();
        if (gymModel != null) {
            String gymJson = new Gson().toJson(gymModel);
            cv.put(GYM_COL_GYM_MODEL, gymJson);
        }
        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public GymAttendanceModel getGymAttendanceModel(boolean succeeded) {

        GymAttendanceModel model = null;
        // Matches only a row saved with the same flag; for example after insert(model, false) the
        // row has failed = 1, so getGymAttendanceModel(true) finds nothing and returns null.
        Cursor c = database.query(TABLE_NAME, null, GYM_COL_FAILED + " = " + (succeeded ? 0 : 1), null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                model = readGymAttendance(c);
            }
        } catch (Exception e) {
            // Query or JSON errors are logged and reported as null, indistinguishable from no row.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    public void deleteGymAttendance(boolean succeeded) {
        try {
            // Only deletes the row whose flag matches; SQLite errors here are logged and rethrown.
            int i = database.delete(TABLE_NAME, GYM_COL_FAILED + " = " + (succeeded ? 0 : 1), null);

            Timber.d("deleteGymAttendance", "i=" + i);
        } catch (SQLiteException e) {
            Timber.e(e, "Error deleting gym attendance");
            throw e;
        }
    }

    private GymAttendanceModel readGymAttendance(Cursor cursor) {
        GymAttendanceModel model = new GymAttendanceModel();

        // Columns are looked up by name, so the read order here need not match the CREATE_TABLE
        // order.
        int status = cursor.getInt(cursor.getColumnIndex(GYM_COL_WORKOUT_STATUS));

        model.setWorkoutStatus(status);

        String locations = cursor.getString(cursor.getColumnIndex(GYM_COL_LOCATIONS));
        Gson gson = new Gson();
        // Gson needs the TypeToken to rebuild List<Location> with its element type; a NULL column
        // makes fromJson return null and the model gets null locations.
        List<Location> pool = gson.fromJson(locations, new TypeToken<List<Location>>() {
        }.getType());
        model.setLocations(pool);

        AttendanceModel attendance = gson.fromJson(cursor.getString(cursor.getColumnIndex(GYM_COL_ATTENDANCE_MODEL)), AttendanceModel.class);
        model.setAttendance(attendance);


        GymModel gym = gson.fromJson(cursor.getString(cursor.getColumnIndex(GYM_COL_GYM_MODEL)), GymModel.class);
        model.setWorkoutGym(gym);

        // Only the stored value 1 counts as paused; anything else reads as false.
        model.setWorkoutPaused(cursor.getInt(cursor.getColumnIndex(GYM_COL_WORKOUT_PAUSED)) == 1);

        return model;
    }

}
