/*
 * A BaseDBLoader that reads one gym attendance row, chosen by the succeeded flag, from the table
 * held by Pact.dataManager.
 */
package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.voltazor.dblib.BaseDBLoader;

public class GymWorkoutDAOLoader extends BaseDBLoader<GymAttendanceModel> {

    /**
     * Picks the row by its failed flag, as GymWorkoutModelDAOSaver wrote it.
     */
    private final boolean succeeded;

    /**
     * succeeded is fixed at construction, so each loader reads one kind of row; the other kind
     * needs a new loader.
     */
    public GymWorkoutDAOLoader(DBLoaderCallback<GymAttendanceModel> callback, boolean succeeded) {
        super(callback);
        this.succeeded = succeeded;
    }

    @Override
    protected GymAttendanceModel load() {
        return Pact.dataManager.getGymAttendanceTable().getGymAttendanceModel(succeeded);
    }

}
