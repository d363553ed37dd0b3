/*
 * Binds a SavedRemindersModel to the saved reminders table from Pact.dataManager; save replaces
 * the table's single row with the model's alarm time and pact types and returns true.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.SavedRemindersTable;
import com.ralratra.android.model.helper.SavedRemindersModel;

public class SavedRemindersDAOSaver extends BaseDAOSaver<SavedRemindersTable, SavedRemindersModel> {

    public SavedRemindersDAOSaver(SavedRemindersModel remindersModel) {
        super(Pact.dataManager.getSavedRemindersTable(), remindersModel);
    }

    @Override
    protected boolean save(SavedRemindersModel remindersModel) {
        table.insert(remindersModel);
        return true;
    }

}
