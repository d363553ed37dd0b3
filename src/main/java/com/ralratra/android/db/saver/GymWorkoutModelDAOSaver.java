/*
 * Binds a GymAttendanceModel and a success flag to the gym attendance table; save passes both to
 * insert, which stores the flag inverted in the failed column, and returns true unless insert
 * throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.GymAttendanceTable;
import com.ralratra.android.model.attendance.GymAttendanceModel;

public class GymWorkoutModelDAOSaver extends BaseDAOSaver<GymAttendanceTable, GymAttendanceModel> {

    private final boolean succeeded;

    public GymWorkoutModelDAOSaver(GymAttendanceModel attendanceModel, boolean succeeded) {
        super(Pact.dataManager.getGymAttendanceTable(), attendanceModel);
        this.succeeded = succeeded;
    }

    @Override
    protected boolean save(GymAttendanceModel attendanceModel) {
        table.insert(attendanceModel, succeeded);
        return true;
    }

}
