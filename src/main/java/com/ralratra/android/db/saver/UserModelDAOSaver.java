/*
 * Binds a UserModel to the user table from Pact.dataManager; save calls the table's insert with it
 * and returns true unless that call throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.UserModelTable;
import com.ralratra.android.model.UserModel;

public class UserModelDAOSaver extends BaseDAOSaver<UserModelTable, UserModel> {

    public UserModelDAOSaver(UserModel userModel) {
        super(Pact.dataManager.getUserTable(), userModel);
    }

    @Override
    protected boolean save(UserModel userModel) {
        table.insert(userModel);
        return true;
    }

}
