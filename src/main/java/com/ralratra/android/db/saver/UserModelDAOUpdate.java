/*
 * Does the same as UserModelDAOSaver: binds a UserModel to the user table, and save calls insert,
 * so the table's insert decides how an existing user row is handled.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.UserModelTable;
import com.ralratra.android.model.UserModel;

public class UserModelDAOUpdate extends BaseDAOSaver<UserModelTable, UserModel> {

    public UserModelDAOUpdate( UserModel userModel) {
        super(Pact.dataManager.getUserTable(), userModel);
    }

    @Override
    protected boolean save(UserModel userModel) {
        table.insert(userModel);
        return true;
    }
}
