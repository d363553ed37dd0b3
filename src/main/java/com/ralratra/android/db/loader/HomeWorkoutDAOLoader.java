/*
 * A BaseDBLoader that reads one home workout attendance row, chosen by the succeeded flag, from
 * the table held by Pact.dataManager.
 */
package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.voltazor.dblib.BaseDBLoader;

public class HomeWorkoutDAOLoader extends BaseDBLoader<HomeWorkoutAttendanceModel> {

    /**
     * Picks the row by its failed flag, as HomeWorkoutModelDAOSaver wrote it.
     */
    private final boolean succeeded;

    /**
     * succeeded is fixed at construction, so each loader reads one kind of row; the other kind
     * needs a new loader.
     */
    public HomeWorkoutDAOLoader(DBLoaderCallback<HomeWorkoutAttendanceModel> callback, boolean succeeded) {
        super(callback);
        this.succeeded = succeeded;
    }

    @Override
    protected HomeWorkoutAttendanceModel load() {
        return Pact.dataManager.getHomeWorkoutTable().getHomeWorkoutAttendanceModel(succeeded);
    }

}
