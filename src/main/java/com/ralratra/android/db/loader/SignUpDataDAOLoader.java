package com.ralratra.android.db.loader;

import com.ralratra.android.Pact;
import com.ralratra.android.model.helper.SignUpModel;
import com.voltazor.dblib.BaseDBLoader;

/**
 * Reads the in-progress sign-up row; null when none is saved.
 */
public class SignUpDataDAOLoader extends BaseDBLoader<SignUpModel> {

    public SignUpDataDAOLoader(DBLoaderCallback<SignUpModel> callback) {
        super(callback);
    }

    @Override
    protected SignUpModel load() {
        return Pact.dataManager.getSignUpModelTable().getSignUpModel();
    }

}
