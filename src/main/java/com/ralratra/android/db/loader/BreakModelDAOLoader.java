package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.BreakModel;
import com.voltazor.dblib.BaseDBLoader;

/**
 * Reads the single break row; null when none is saved.
 */
public class BreakModelDAOLoader extends BaseDBLoader<BreakModel> {

    public BreakModelDAOLoader(DBLoaderCallback<BreakModel> callback) {
        super(callback);
    }

    @Override
    protected BreakModel load() {
        return Pact.dataManager.getBreakModelTable().getBreak();
    }

}
