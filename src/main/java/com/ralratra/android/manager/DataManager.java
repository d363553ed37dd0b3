/*
 * Single entry point over the three storage managers, held in static fields and so shared by every
 * DataManager: one for memory, one for SQLite, one for shared preferences. Setters take a
 * fromAPIResponse flag. With true they queue a database save and then cache the model. With false
 * they only cache it, which is how DBManager's load callbacks return data without writing it back.
 * Plain getters read the cache, the FromDatabase getters read the tables directly, and delete
 * methods clear a table and reset the matching cache slot.
 */
package com.ralratra.android.manager;

import android.content.Context;

import com.ralratra.android.db.table.BreakListTable;
import com.ralratra.android.db.table.BreakModelTable;
import com.ralratra.android.db.table.GymAttendanceTable;
import com.ralratra.android.db.table.HomeWorkoutTable;
import com.ralratra.android.db.table.SavedRemindersTable;
import com.ralratra.android.db.table.SignUpDataTable;
import com.ralratra.android.db.table.UserModelTable;
import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.BreakModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.model.helper.SignUpModel;

/**
 * This class manages all data in a common way
 * i.e. all interactions with {@link CacheManager}, {@link DBManager}, {@link SharedPrefManager}
 * will come only through this class and it will take the decision
 * of storing in cache / Database / Shared Prefs.
 */
public class DataManager {

    /**
     * Static, so separate DataManager instances share these managers and their state; calling init
     * on a second instance re-initializes the same objects.
     */
    private static final CacheManager cacheManager = new CacheManager();
    private static final DBManager dbManager = new DBManager();
    private static final SharedPrefManager sharedPrefManager = new SharedPrefManager();
    private Context context;

    /**
     * Order matters: the cache is filled with empty defaults before loadAllFromDatabase queues the
     * loads, so models delivered by those loads are not overwritten by init's defaults afterwards.
     */
    public void init(Context mContext) {
        this.context = mContext;

        sharedPrefManager.init(mContext);
        dbManager.init(mContext);
        cacheManager.init(mContext);

        loadAllFromDatabase();
    }

    /**
     * Queues loading of every cached model from the database.
     */
    void loadAllFromDatabase() {
        dbManager.loadSignUpModel();
        dbManager.loadUserModel();
        // Each attendance type is loaded once per slot, true then false, so the primary and
        // secondary cache fields each get their own load.
        dbManager.loadHomeWorkoutAttendance(true);
        dbManager.loadHomeWorkoutAttendance(false);
        dbManager.loadGymAttendance(true);
        dbManager.loadGymAttendance(false);
        dbManager.loadSavedReminders();
        dbManager.loadBreakList();
        dbManager.loadBreakModel();
    }

    public SignUpDataTable getSignUpModelTable() {
        return dbManager.getSignUpDataTable();
    }

    public UserModelTable getUserTable() {
        return dbManager.getUserModelTable();
    }

    public void setSignUpDataModel(SignUpModel signUpModel, boolean fromAPIResponse) {
        if (fromAPIResponse) {   //We don't want unnecessary DB cals if the 'signUpModel' is from DB
            dbManager.saveSignUpModel(signUpModel);
        }
        cacheManager.setSignUpModel(signUpModel);
    }

    /**
     * Same flag rule as setSignUpDataModel: the database save is queued before the cache is
     * updated, and with false only the cache changes.
     */
    public void setUserModel(UserModel userModel, boolean fromAPIResponse) {
        if (fromAPIResponse) {
            dbManager.saveUserModel(userModel);
        }
        cacheManager.setUserModel(userModel);
    }

    /**
     * Reads straight from the table, bypassing both the cache and the task executor, so its result
     * can differ from getSignUpModel until a load or set has brought the two together.
     */
    public SignUpModel getSignUpModelFromDatabase() {
        return dbManager.getSignUpDataTable().getSignUpModel();
    }

    public UserModel getUserModelFromDatabase() {
        return dbManager.getUserModelTable().getUserModel();
    }

    public SignUpModel getSignUpModel() {
        return cacheManager.getSignUpModel();
    }

    /**
     * The cache gets a new empty model rather than null, so getSignUpModel stays non-null after
     * deletion; the table is then cleared directly.
     */
    public void deleteSignUpModel() {
        cacheManager.setSignUpModel(new SignUpModel());
        dbManager.getSignUpDataTable().clear();
    }

    public UserModel getUserModel() {
        return cacheManager.getUserModel();
    }

    /**
     * Only the database is updated; the cached UserModel is not replaced, so getUserModel keeps
     * returning what was cached before.
     */
    public void updateUserModel(UserModel userModel) {
        dbManager.updateUserModel(userModel);
    }

    public HomeWorkoutTable getHomeWorkoutTable() {
        return dbManager.getHomeWorkoutTable();
    }

    public HomeWorkoutAttendanceModel getHomeWorkoutAttendanceFromDatabase(boolean primary) {
        return dbManager.getHomeWorkoutTable().getHomeWorkoutAttendanceModel(primary);
    }

    public GymAttendanceModel getGymAttendanceModelFromDatabase(boolean primary) {
        return dbManager.getGymAttendanceTable().getGymAttendanceModel(primary);
    }

    public HomeWorkoutAttendanceModel getHomeWorkoutAttendance(boolean isPrimary) {
        return cacheManager.getHomeWorkoutAttendance(isPrimary);
    }

    public SavedRemindersModel getSavedRemindersModelFromDatabase() {
        return dbManager.getSavedRemindersTable().getSaveRemimbers();
    }

    /**
     * isPrimary selects one of the two slots for both the database save and the cache write, so
     * both always refer to the same slot.
     */
    public void setHomeWorkoutAttendance(HomeWorkoutAttendanceModel homeWorkoutAttendanceModel, boolean fromAPIResponse, boolean isPrimary) {
        if (fromAPIResponse) {
            dbManager.saveHomeWorkoutAttendance(homeWorkoutAttendanceModel, isPrimary);
        }
        cacheManager.setHomeWorkoutAttendance(homeWorkoutAttendanceModel, isPrimary);
    }

    public void setGymAttendance(GymAttendanceModel gymAttendance, boolean fromAPIResponse, boolean isPrimary) {
        if (fromAPIResponse) {
            dbManager.saveGymAttendance(gymAttendance, isPrimary);
        }
        cacheManager.setGymAttendance(gymAttendance, isPrimary);
    }

    /**
     * Deletes the stored record for the slot, then leaves an empty model in the cache, so
     * getHomeWorkoutAttendance for that slot returns a non-null model.
     */
    public void deleteHomeWorkout(boolean isPrimary) {
        dbManager.deleteHomeWorkout(isPrimary);
        cacheManager.resetHomeWorkoutAttendance(isPrimary);
    }

    /**
     * The database record for the slot is deleted before the cache slot is cleared.
     */
    public void deleteGymWorkout(boolean isPrimary) {
        dbManager.deleteGymAttendance(isPrimary);
        cacheManager.clearGymAttendance(isPrimary);
    }

    public GymAttendanceTable getGymAttendanceTable() {
        return dbManager.getGymAttendanceTable();
    }

    public GymAttendanceModel getGymAttendanceModel(boolean isPrimary) {
        return cacheManager.getGymAttendance(isPrimary);
    }

    public SavedRemindersTable getSavedRemindersTable() {
        return dbManager.getSavedRemindersTable();
    }

    public void setSavedReminders(SavedRemindersModel savedReminders, boolean fromAPIResponse) {
        if (fromAPIResponse) {
            dbManager.saveSavedReminders(savedReminders);
        }
        cacheManager.setSavedReminders(savedReminders);
    }

    public SavedRemindersModel getSavedReminders() {
        return cacheManager.getSavedReminders();
    }

    /**
     * Clears the table first, then resets the cached user to an empty UserModel, so getUserModel
     * does not return null afterwards.
     */
    public void deleteUserModel() {
        dbManager.getUserModelTable().clear();
        cacheManager.resetUserModel();
    }

    public BreakListTable getBreakListTable() {
        return dbManager.getBreakListTable();
    }

    public BreakListWrappingModel getBreakListWrappingModelFromDatabase() {
        return dbManager.getBreakListTable().getBreakList();
    }

    /**
     * With true the list is saved and cached; with false, as from loadBreakList, it is only
     * cached.
     */
    public void setBreakList(BreakListWrappingModel breakList, boolean fromAPIResponse) {
        if (fromAPIResponse) {
            dbManager.saveBreakList(breakList);
        }
        cacheManager.setBreakList(breakList);
    }

    public BreakListWrappingModel getBreakList() {
        return cacheManager.getBreakList();
    }

    /**
     * Ends with an empty cached list and a cleared table; the cache is reset before the table
     * here, the reverse of deleteBreakModel.
     */
    public void deleteBreakList() {
        cacheManager.resetBreakList();
        dbManager.clearBreakList();
    }

    public BreakModelTable getBreakModelTable() {
        return dbManager.getBreakModelTable();
    }

    /**
     * With true the break model is saved and cached; with false, as from loadBreakModel, it is
     * only cached.
     */
    public void setBreakModel(BreakModel breakModel, boolean fromAPIResponse) {
        if (fromAPIResponse) {
            dbManager.saveBreakModel(breakModel);
        }
        cacheManager.setBreakModel(breakModel);
    }

    public BreakModel getBreakModelFromDatabase() {
        return dbManager.getBreakModelTable().getBreak();
    }

    /**
     * Clears the table, then puts a new empty BreakModel in the cache.
     */
    public void deleteBreakModel() {
        dbManager.clearBreakModel();
        cacheManager.resetBreakModel();
    }
}
