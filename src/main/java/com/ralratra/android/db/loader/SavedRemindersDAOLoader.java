/*
 * A BaseDBLoader whose load reads the saved reminders from the table held by the static
 * Pact.dataManager.
 */
package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.voltazor.dblib.BaseDBLoader;

/**
 * Reads the saved reminders row; null when none is saved.
 */
public class SavedRemindersDAOLoader extends BaseDBLoader<SavedRemindersModel> {

    public SavedRemindersDAOLoader(DBLoaderCallback<SavedRemindersModel> callback) {
        super(callback);
    }

    @Override
    protected SavedRemindersModel load() {
        // Reads through the shared static data manager, so Pact.dataManager must be set before
        // this runs.
        return Pact.dataManager.getSavedRemindersTable().getSaveRemimbers();
    }

}
