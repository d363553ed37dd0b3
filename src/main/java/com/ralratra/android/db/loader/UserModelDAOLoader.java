package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.UserModel;
import com.voltazor.dblib.BaseDBLoader;

/**
 * Reads the signed-in user row; null when none is saved.
 */
public class UserModelDAOLoader extends BaseDBLoader<UserModel> {

    public UserModelDAOLoader(DBLoaderCallback<UserModel> callback) {
        super(callback);
    }

    @Override
    protected UserModel load() {
        return Pact.dataManager.getUserTable().getUserModel();
    }

}
