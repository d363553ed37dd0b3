/*
 * Opens pact_data.db through SQLiteOpenHelper, which calls onCreate on first open to run the
 * CREATE_TABLE statement of each of the seven table classes. A raised version makes onUpgrade drop
 * every table named in TABLE_NAMES and run onCreate again. It ignores the old and new version
 * numbers, so stored rows do not survive an upgrade.
 */
package com.ralratra.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralratra.android.db.table.BreakListTable;
import com.ralratra.android.db.table.BreakModelTable;
import com.ralratra.android.db.table.GymAttendanceTable;
import com.ralratra.android.db.table.HomeWorkoutTable;
import com.ralratra.android.db.table.SavedRemindersTable;
import com.ralratra.android.db.table.SignUpDataTable;
import com.ralratra.android.db.table.UserModelTable;

/**
 * Creates the tables of db/table; an upgrade drops them and creates them again.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pact_data.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all stored
     * data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Must name every table onCreate creates; a table left out here is not dropped, and its
     * CREATE_TABLE then runs against a table that still exists.
     */
    private static final String[] TABLE_NAMES = {
            SignUpDataTable.TABLE_NAME, "user_model_table", BreakModelTable.TABLE_NAME,
            HomeWorkoutTable.TABLE_NAME, GymAttendanceTable.TABLE_NAME,
            SavedRemindersTable.TABLE_NAME, BreakListTable.TABLE_NAME
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call creates or upgrades the database through onCreate or onUpgrade as needed.
     */
    public SQLiteDatabase open() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SignUpDataTable.CREATE_TABLE);
        db.execSQL(UserModelTable.CREATE_TABLE);
        db.execSQL(BreakModelTable.CREATE_TABLE);
        db.execSQL(HomeWorkoutTable.CREATE_TABLE);
        db.execSQL(GymAttendanceTable.CREATE_TABLE);
        db.execSQL(SavedRemindersTable.CREATE_TABLE);
        db.execSQL(BreakListTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop run even for a table that was never created.
        for (String table : TABLE_NAMES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
