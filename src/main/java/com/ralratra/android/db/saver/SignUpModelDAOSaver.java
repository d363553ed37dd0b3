/*
 * Binds a SignUpModel to the sign-up data table; save replaces that table's single row with the
 * model's fields and returns true unless the insert throws.
 */
package com.ralratra.android.db.saver;

import com.ralratra.android.Pact;
import com.ralratra.android.db.table.SignUpDataTable;
import com.ralratra.android.model.helper.SignUpModel;

public class SignUpModelDAOSaver extends BaseDAOSaver<SignUpDataTable, SignUpModel> {

    public SignUpModelDAOSaver(SignUpModel signUpModel) {
        super(Pact.dataManager.getSignUpModelTable(), signUpModel);
    }

    @Override
    protected boolean save(SignUpModel signUpModel) {
        table.insert(signUpModel);
        return true;
    }

}
