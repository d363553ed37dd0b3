/*
 * Binds a BreakListWrappingModel to the break list table from Pact.dataManager; save inserts it
 * there and returns true unless the insert throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.BreakListTable;
import com.ralratra.android.model.BreakListWrappingModel;

public class BreakListDAOSaver extends BaseDAOSaver<BreakListTable, BreakListWrappingModel> {

    public BreakListDAOSaver(BreakListWrappingModel model) {
        super(Pact.dataManager.getBreakListTable(), model);
    }

    @Override
    protected boolean save(BreakListWrappingModel model) {
        table.insert(model);
        return true;
    }

}
