/*
 * A BaseDBLoader whose load reads the break list from the table held by the static
 * Pact.dataManager.
 */
package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.BreakListWrappingModel;
import com.voltazor.dblib.BaseDBLoader;

/**
 * Reads the break list row; null when none is saved.
 */
public class BreakListDAOLoader extends BaseDBLoader<BreakListWrappingModel> {

    public BreakListDAOLoader(DBLoaderCallback<BreakListWrappingModel> callback) {
        super(callback);
    }

    @Override
    protected BreakListWrappingModel load() {
        // Reads through the shared static data manager, so Pact.dataManager must be set before
        // this runs.
        return Pact.dataManager.getBreakListTable().getBreakList();
    }

}
