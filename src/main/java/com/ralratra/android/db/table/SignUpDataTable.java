/*
 * Saves sign-up progress as a single row with id 1, mixing integer columns for progress, the
 * employer check, stakes and committed days with JSON text for the pool's type lists, the pact
 * type and the payment source. insert replaces the row, getSignUpModel reads it through
 * readSignUpModel, and clear deletes it. Reading always builds a PoolModel, even from NULL
 * columns, and tolerates a bad pact type or payment source by leaving it unset, while a bad pool
 * list makes the whole read return null.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactType;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

public class SignUpDataTable extends BaseTable {

    public static final String TAG = SignUpDataTable.class.getSimpleName();

    public static final String TABLE_NAME = "sign_up_data";
    public static final String SIGNUP_COL_ID = "_id";
    public static final String SIGNUP_COL_PROGRESS = "progress";
    public static final String SIGNUP_COL_EMPLOYER_CHECKED = "employer_checked";
    public static final String SIGNUP_COL_STAKES = "stakes";
    public static final String SIGNUP_COL_DAYS_COMMITTED = "days_committed";
    public static final String SIGNUP_COL_POOL_NAME = "pool_name";
    public static final String SIGNUP_COL_PACT_TYPES = "pact_types";
    public static final String SIGNUP_COL_PAYMENT_SOURCE_TYPES = "payment_source_types";
    public static final String SIGNUP_COL_PACT_TYPE = "pact_type";
    public static final String SIGNUP_COL_PAYMENT_SOURCE = "payment_source";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + SIGNUP_COL_ID + " INTEGER "
            + " PRIMARY KEY, "
            + SIGNUP_COL_PROGRESS + " INTEGER, "
            + SIGNUP_COL_EMPLOYER_CHECKED + " INTEGER, "
            + SIGNUP_COL_STAKES + " INTEGER, "
            + SIGNUP_COL_DAYS_COMMITTED + " INTEGER, "
            + SIGNUP_COL_POOL_NAME + " TEXT, "
            + SIGNUP_COL_PACT_TYPES + " TEXT, "
            + SIGNUP_COL_PAYMENT_SOURCE_TYPES + " TEXT, "
            + SIGNUP_COL_PACT_TYPE + " TEXT, "
            + SIGNUP_COL_PAYMENT_SOURCE + " TEXT "
            + ");";

    public SignUpDataTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(SignUpModel signUpModel) {
        cv = new ContentValues();
        cv.put(SIGNUP_COL_ID, 1); // single row, always id 1
        cv.put(SIGNUP_COL_PROGRESS, signUpModel.getProgress());
        // The boolean becomes 1 or 0; readSignUpModel treats only 1 as checked.
        cv.put(SIGNUP_COL_EMPLOYER_CHECKED, signUpModel.getEmployerChecked() ? 1 : 0);
        cv.put(SIGNUP_COL_STAKES, signUpModel.getStakes());
        PoolModel pool = signUpModel.getPool();
        // With no pool the three pool columns are omitted and, because REPLACE rewrites the whole
        // row, end up NULL.
        if (pool != null) {
            Gson gson = new Gson();
            // Pool type lists are written with Gson and read back as List<Integer> and
            // List<String>; their element types must stay compatible with those tokens.
            String pactTypes = gson.toJson(pool.getmPactTypes());
            String paymentSourceTypes = gson.toJson(pool.getmPaymentSourceTypes());
            cv.put(SIGNUP_COL_PACT_TYPES, pactTypes);
            cv.put(SIGNUP_COL_POOL_NAME, pool.getName());
            cv.put(SIGNUP_COL_PAYMENT_SOURCE_TYPES, paymentSourceTypes);
        }

        PactType pactType = signUpModel.getPactType();
        if (pactType != null) {
            String pactTypeJson = new Gson().toJson(pactType);
            cv.put(SIGNUP_COL_PACT_TYPE, pactTypeJson);
            // Days committed is saved only alongside a pact type, computed for that type; without
            // one the column is NULL.
            cv.put(SIGNUP_COL_DAYS_COMMITTED, signUpModel.getDaysCommitted(pactType));
        }

        PaymentSourceModel paymentSourceModel = signUpModel.getPaymentSource();
        if (paymentSourceModel != null) {
            String paymentSourceJson = new Gson().toJson(paymentSourceModel);
            cv.put(SIGNUP_COL_PAYMENT_SOURCE, paymentSourceJson);
        }
        database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SignUpModel getSignUpModel() {

        SignUpModel model = null;
        // Row 1 is the only row insert writes, so at most one row matches.
        Cursor c = database.query(TABLE_NAME, null, SIGNUP_COL_ID + " = 1", null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                model = readSignUpModel(c);
            }
        } catch (Exception e) {
            // Any exception readSignUpModel does not catch itself, such as a malformed pool list,
            // ends here and yields null.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    private SignUpModel readSignUpModel(Cursor cursor) {
        SignUpModel model = new SignUpModel();

        int progress = cursor.getInt(cursor.getColumnIndex(SIGNUP_COL_PROGRESS));
        model.setProgress(progress);

        boolean employerChecked = cursor.getInt(cursor.getColumnIndex(SIGNUP_COL_EMPLOYER_CHECKED)) == 1;
        model.setEmployerChecked(employerChecked);

        int committed = cursor.getInt(cursor.getColumnIndex(SIGNUP_COL_DAYS_COMMITTED));
        model.setDaysCommitted(committed);

        int stakes = cursor.getInt(cursor.getColumnIndex(SIGNUP_COL_STAKES));
        model.setStakes(stakes);

        // The pool is created before reading, so setPool always receives a PoolModel even when no
        // pool was saved; its lists and name are then null.
        PoolModel pool = new PoolModel();
        String pactTypesJson = cursor.getString(cursor.getColumnIndex(SIGNUP_COL_PACT_TYPES));
        String paySourceTypesJson = cursor.getString(cursor.getColumnIndex(SIGNUP_COL_PAYMENT_SOURCE_TYPES));
        Gson gson = new Gson();
        Type typeIntegers = new TypeToken<List<Integer>>() {
        }.getType();
        Type typeStrings = new TypeToken<List<String>>() {
        }.getType();
        List<Integer> pactTypes = gson.fromJson(pactTypesJson, typeIntegers);
        List<String> paymentSourceTypes = gson.fromJson(paySourceTypesJson, typeStrings);
        pool.setPactTypes(pactTypes);
        pool.setPaymentSourceTypes(paymentSourceTypes);
        pool.setName(cursor.getString(cursor.getColumnIndex(SIGNUP_COL_POOL_NAME)));
        String pactTypeJson = cursor.getString(cursor.getColumnIndex(SIGNUP_COL_PACT_TYPE));
        // A NULL pact type skips parsing; a parse failure is caught locally so the rest of the
        // model still loads.
        if (pactTypeJson != null) {
            try {
                model.setPactType(gson.fromJson(pactTypeJson, PactType.class));
            } catch (Exception e) {
                // unparsable stored value, leave unset
            }
        }
        String paymentSourceJson = cursor.getString(cursor.getColumnIndex(SIGNUP_COL_PAYMENT_SOURCE));
        if (paymentSourceJson != null) {
            try {
                model.setPaymentSource(gson.fromJson(paymentSourceJson, PaymentSourceModel.class));
            } catch (Exception e) {
                // unparsable stored value, leave unset
            }
        }
        model.setPool(pool);

        return model;
    }

    /**
     * Empties the table; getSignUpModel then returns null until the next insert.
     */
    public void clear() {
        database.delete(TABLE_NAME, null, null);
    }
}
