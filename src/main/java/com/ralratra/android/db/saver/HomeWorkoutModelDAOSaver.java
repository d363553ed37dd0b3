/*
 * Binds a HomeWorkoutAttendanceModel and a success flag to the home workout table; save hands both
 * to insert, which records the flag as failed = 0 or 1, and returns true unless insert throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.HomeWorkoutTable;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;

public class HomeWorkoutModelDAOSaver extends BaseDAOSaver<HomeWorkoutTable, HomeWorkoutAttendanceModel> {

    private final boolean succeeded;

    public HomeWorkoutModelDAOSaver(HomeWorkoutAttendanceModel attendanceModel, boolean succeeded) {
        super(Pact.dataManager.getHomeWorkoutTable(), attendanceModel);
        this.succeeded = succeeded;
    }

    @Override
    protected boolean save(HomeWorkoutAttendanceModel attendanceModel) {
        table.insert(attendanceModel, succeeded);
        return true;
    }

}
