/*
 * Keeps a single user record in an SQLite table and rebuilds it when read. insert writes the
 * scalar fields and stores the permission and reward-account lists as JSON text in the row keyed
 * 1, replacing any row already there. getUserModel reads that row back through readFromCursor, and
 * clear empties the table. The table therefore holds at most one user: the last one inserted.
 */
package com.ralratra.android.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.RewardAccountModel;
import com.ralratra.android.model.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UserModelTable extends BaseTable {
    @SuppressWarnings("unused")
    public static final String TAG = UserModelTable.class.getSimpleName();

    /**
     * DDL for the table; the two list columns hold Gson JSON text rather than related rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + "user_model_table"
            + " (" + "_id" + " INTEGER "
            + " PRIMARY KEY, " + "name" + " TEXT, "
            + "total_workouts" + " INTEGER, "
            + "profile_photo" + " TEXT, "
            + "created_at" + " TEXT, "
            + "paypal_email" + " TEXT, "
            + "perm_obj_key_plural" + " TEXT, "
            + "delete_request_time" + " TEXT, "
            + "reward_account" + " TEXT "
            + ");";

    public UserModelTable(SQLiteDatabase database) {
        super(database);
    }

    public void insert(UserModel model) {
        // A new ContentValues is built on each call, so nothing left in the inherited cv field
        // from an earlier insert is written again.
        cv = new ContentValues();
        // The fixed key 1, together with CONFLICT_REPLACE, makes each insert overwrite the stored
        // user instead of adding a row.
        cv.put("_id", 1);
        cv.put("name", model.getUserFullName());
        cv.put("total_workouts", model.getTotalActivities());
        cv.put("profile_photo", model.getProfilePhotoURL());
        cv.put("created_at", model.getCreatedAt());
        cv.put("paypal_email", model.getPayPalEmail());
        cv.put("delete_request_time", model.getDeleteRequestTime());

        ArrayList<PermissionModel> perms = model.getPermissions();

        // A null list leaves the column out, and because the replace writes a whole new row, that
        // column ends up NULL and reads back as a null list.
        if (perms != null) {
            Gson gson = new Gson();
            String permissionsJSON = gson.toJson(perms);
            cv.put("perm_obj_key_plural", permissionsJSON);
        }

        List<RewardAccountModel> rewards = model.getRewardAccounts();

        if (rewards != null) {
            Gson gson = new Gson();
            String rewardAccountsJSON = gson.toJson(rewards);
            cv.put("reward_account", rewardAccountsJSON);
        }

        // CONFLICT_REPLACE deletes the existing row with _id 1 and then inserts this one, so any
        // column not put into cv becomes NULL.
        database.insertWithOnConflict("user_model_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public UserModel getUserModel() {
        UserModel model = null;
        // Only the fixed row 1 is read, with all columns.
        Cursor c = database.query("user_model_table", null, "_id = 1", null, null, null, null, null);
        try {
            // An empty table leaves model null, so callers get null when no user has been stored.
            if (c.moveToFirst()) {
                model = readFromCursor(c);
            }
        } catch (Exception e) {
            // A read or JSON parse failure is logged and also yields null; the finally block still
            // closes the cursor.
            Timber.e(e, "Error extracting home from cursor");
        } finally {
            c.close();
        }
        return model;
    }

    private UserModel readFromCursor(Cursor c) {
        UserModel model = new UserModel();

        model.setCreatedAt(c.getString(c.getColumnIndex("created_at")));
        model.setDeleteRequestTime(c.getString(c.getColumnIndex("delete_request_time")));
        model.setUserFullName(c.getString(c.getColumnIndex("name")));
        model.setTotalActivities(c.getInt(c.getColumnIndex("total_workouts")));
        model.setProfilePhotoURL(c.getString(c.getColumnIndex("profile_photo")));
        model.setPayPalEmail(c.getString(c.getColumnIndex("paypal_email")));

        // Columns are looked up by name, so their order in CREATE_TABLE does not matter here.
        String permsJson = c.getString(c.getColumnIndex("perm_obj_key_plural"));

        Gson gson = new Gson();
        // The TypeToken keeps the element type so that Gson builds PermissionModel objects; a NULL
        // column gives a null string, and Gson returns null for it.
        Type type = new TypeToken<List<PermissionModel>>() { }.getType();

        model.setPermissions((List) gson.fromJson(permsJson, type));

        // The same local is reused for the reward-account JSON, which is parsed with its own
        // TypeToken below.
        permsJson = c.getString(c.getColumnIndex("reward_account"));

        type = new TypeToken<List<RewardAccountModel>>() { }.getType();

        model.setRewardAccounts((List) gson.fromJson(permsJson, type));

        return model;
    }

    /**
     * Deletes every row, after which getUserModel returns null.
     */
    public void clear() {
        database.delete("user_model_table", null, null);
    }
}
