/*
 * Binds a BreakModel to the break model table from Pact.dataManager; save writes it as that
 * table's single row and returns true unless the insert throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.BreakModelTable;
import com.ralratra.android.model.BreakModel;

public class BreakModelDAOSaver extends BaseDAOSaver<BreakModelTable, BreakModel> {

    public BreakModelDAOSaver(BreakModel model) {
        super(Pact.dataManager.getBreakModelTable(), model);
    }

    @Override
    protected boolean save(BreakModel model) {
        table.insert(model);
        return true;
    }

}
