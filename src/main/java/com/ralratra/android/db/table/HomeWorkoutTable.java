/*
 * Persists an in-progress home workout as a single row with id 1: status and the failed flag as
 * integers, and the interval list, valid-interval set and attendance as Gson JSON text. insert
 * replaces the row, so saving with either flag overwrites the other; getHomeWorkoutAttendanceModel
 * returns the row only if its failed value matches, and deleteHomeWorkout removes it under the
 * same filter.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;

import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class HomeWorkoutTable extends BaseTable {

    public static final String TAG = HomeWorkoutTable.class.getSimpleName();

    public static final String TABLE_NAME = "home_workout_table";
    public static final String HOME_COL_ID = "_id";
    public static final String HOME_COL_REWARD_ACCOUNT = "reward_account";
    public static final String HOME_COL_PAYMENT_SOURCE = "payment_source";
    public static final String HOME_COL_ATTENDANCE_MODEL = "attendance_model";
    public static final String HOME_COL_WORKOUT_STATUS = "workout_status";
    public static final String HOME_COL_FAILED = "failed";
    /**
     * The id primary key lets CONFLICT_REPLACE overwrite row 1; failed holds 0 or 1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + HOME_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + HOME_COL_REWARD_ACCOUNT + " TEXT, "
            + HOME_COL_PAYMENT_SOURCE + " TEXT, "
            + HOME_COL_ATTENDANCE_MODEL + " TEXT, "
            + HOME_COL_WORKOUT_STATUS + " INTEGER, "
            + HOME_COL_FAILED + " INTEGER "
            + ");";

    public HomeWorkoutTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(HomeWorkoutAttendanceModel attendanceModel, boolean succeeded) {
        cv = new ContentValues();
        cv.put(HOME_COL_ID, 1); // single row, always id 1
        // succeeded true stores failed = 0 and false stores failed = 1, the value the read and
        // delete filters compare against.
        cv.put(HOME_COL_FAILED, succeeded ? 0 : 1);
        cv.put(HOME_COL_WORKOUT_STATUS, attendanceModel.getWorkoutStatus());
        List<HomeWorkoutAttendanceModel.Interval> intervals = attendanceModel.getIntervals();
        // A null list, set or attendance leaves its column out of cv, and because REPLACE deletes
        // the old row, that column is stored as NULL.
        if (intervals != null) {
            String intervalsJson = new Gson().toJson(intervals);
            // The intervals JSON goes into the reward_account column and the valid-interval set
            // into payment_source; readHomeWorkout reads the same columns, so both sides must
            // change together.
            cv.put(HOME_COL_REWARD_ACCOUNT, intervalsJson);
        }
        Set<Integer> validIntervals = attendanceModel.getValidIntervals();
        if (validIntervals != null) {
            String validIntervalsJson = new Gson().toJson(validIntervals);
            cv.put(HOME_COL_PAYMENT_SOURCE, validIntervalsJson);
        }
        AttendanceModel attendance = attendanceModel.getAttendance();
        if (attendance != null) {
            String attendanceJson = new Gson().toJson(attendance);
            cv.put(HOME_COL_ATTENDANCE_MODEL, attendanceJson);
        }
        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public HomeWorkoutAttendanceModel getHomeWorkoutAttendanceModel(boolean succeeded) {
        HomeWorkoutAttendanceModel model = null;
        // For example, after insert(model, true) the row has failed = 0, so this call with
        // succeeded false returns null.
        Cursor c = database.query(TABLE_NAME, null, HOME_COL_FAILED + " = " + (succeeded ? 0 : 1), null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                model = readHomeWorkout(c);
            }
        } catch (Exception e) {
            // Read errors are logged and turned into a null result, like a missing row.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    public void deleteHomeWorkout(boolean succeeded) {
        // As in deleteGymAttendance, SQLite errors here reach the caller.
        int i = database.delete(TABLE_NAME, HOME_COL_FAILED + " = " + (succeeded ? 0 : 1), null);
        Timber.d("deleteHomeWorkout", "i=" + i);
    }

    private HomeWorkoutAttendanceModel readHomeWorkout(Cursor cursor) {
        HomeWorkoutAttendanceModel model = new HomeWorkoutAttendanceModel();
        int status = cursor.getInt(cursor.getColumnIndex(HOME_COL_WORKOUT_STATUS));
        model.setWorkoutStatus(status);
        String intervals = cursor.getString(cursor.getColumnIndex(HOME_COL_REWARD_ACCOUNT));
        Gson gson = new Gson();
        // The TypeToken keeps the Interval element type so Gson builds Interval objects rather
        // than generic maps; a NULL column yields null.
        List<HomeWorkoutAttendanceModel.Interval> intervalList = gson.fromJson(intervals, new TypeToken<List<HomeWorkoutAttendanceModel.Interval>>() {
        }.getType());
        model.setIntervals(intervalList);
        // Written from a Set<Integer>, the JSON array is read back through a Set<Integer> token,
        // so the valid-interval numbers come back as a set.
        Set<Integer> validIntervals = gson.fromJson(cursor.getString(cursor.getColumnIndex(HOME_COL_PAYMENT_SOURCE)), new TypeToken<Set<Integer>>() {
        }.getType());
        model.setValidIntervals(validIntervals);
        AttendanceModel attendance = gson.fromJson(cursor.getString(cursor.getColumnIndex(HOME_COL_ATTENDANCE_MODEL)), AttendanceModel.class);
        model.setAttendance(attendance);
        return model;
    }

}
