/*
 * Owns the opened SQLite database and one table object per stored model, and sends saves, loads
 * and updates of those models through a DBTaskExecutor from the dblib library. Each save wraps the
 * model in a saver task. Each load wraps a loader task with a callback that turns a null result
 * into an empty model and hands it to Pact.dataManager with the API flag set to false. Deletes and
 * clears call the table objects directly. init must run before any other method, since every field
 * it sets is null until then.
 */
package com.ralratra.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralratra.android.Pact;
import com.ralratra.android.db.DBHelper;
import com.ralratra.android.db.loader.BreakListDAOLoader;
import com.ralratra.android.db.loader.BreakModelDAOLoader;
import com.ralratra.android.db.loader.GymWorkoutDAOLoader;
import com.ralratra.android.db.loader.HomeWorkoutDAOLoader;
import com.ralratra.android.db.loader.SavedRemindersDAOLoader;
import com.ralratra.android.db.loader.SignUpDataDAOLoader;
import com.ralratra.android.db.loader.UserModelDAOLoader;
import com.ralratra.android.db.saver.BreakListDAOSaver;
import com.ralratra.android.db.saver.BreakModelDAOSaver;
import com.ralratra.android.db.saver.GymWorkoutModelDAOSaver;
import com.ralratra.android.db.saver.HomeWorkoutModelDAOSaver;
import com.ralratra.android.db.saver.SavedRemindersDAOSaver;
import com.ralratra.android.db.saver.SignUpModelDAOSaver;
import com.ralratra.android.db.saver.UserModelDAOSaver;
import com.ralratra.android.db.saver.UserModelDAOUpdate;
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
import com.voltazor.dblib.BaseDBLoader;
import com.voltazor.dblib.DBError;
import com.voltazor.dblib.DBTaskExecutor;

public class DBManager {

    private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    private DBTaskExecutor taskExecutor;

    private SignUpDataTable signUpDataTable;
    private UserModelTable userModelTable;
    private BreakModelTable breakModelTable;
    private HomeWorkoutTable homeWorkoutTable;
    private BreakListTable breakListTable;
    private GymAttendanceTable gymAttendanceTable;
    private SavedRemindersTable savedRemindersTable;

    /**
     * Passes the same SQLiteDatabase to every table object, so all tables work on one opened
     * database; calling init again builds a new DBHelper and new table objects in place of the old
     * ones.
     */
    public void init(Context context) {
        this.context = context;

        dbHelper = new DBHelper(context);
        database = dbHelper.open();

        // Created before the tables; every save, load and update below is handed to this executor
        // rather than run on a table.
        taskExecutor = new DBTaskExecutor();

        signUpDataTable = new SignUpDataTable(database);
        userModelTable = new UserModelTable(database);
        breakModelTable = new BreakModelTable(database);
        homeWorkoutTable = new HomeWorkoutTable(database);
        gymAttendanceTable = new GymAttendanceTable(database);
        savedRemindersTable = new SavedRemindersTable(database);
        breakListTable = new BreakListTable(database);
    }

    SignUpDataTable getSignUpDataTable() {
        return signUpDataTable;
    }

    UserModelTable getUserModelTable() {
        return userModelTable;
    }

    /**
     * No null check is made here, so the model reaches SignUpModelDAOSaver exactly as passed.
     */
    void saveSignUpModel(SignUpModel signUpModel) {
        taskExecutor.execute(new SignUpModelDAOSaver(signUpModel));
    }

    /**
     * The callback's onSuccess forwards to onLoaded, which replaces a null result with an empty
     * SignUpModel, so a successful load never delivers null to the cache.
     */
    void loadSignUpModel() {
        taskExecutor.execute(new SignUpDataDAOLoader(new BaseDBLoader.DBLoaderCallback<SignUpModel>() {
            @Override
            public void onSuccess(SignUpModel sdm) {
                onLoaded(sdm);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(SignUpModel result) {
                if (result == null) {
                    result = new SignUpModel();
                }
                // false marks the model as coming from the database, so
                // DataManager.setSignUpDataModel caches it without queuing a save of the same data
                // back.
                Pact.dataManager.setSignUpDataModel(result, false);
            }
        }));
    }

    void saveUserModel(UserModel userModel) {
        taskExecutor.execute(new UserModelDAOSaver(userModel));
    }

    /**
     * Same pattern as loadSignUpModel: a null result becomes a fresh UserModel, which is cached
     * through setUserModel with false.
     */
    void loadUserModel() {
        taskExecutor.execute(new UserModelDAOLoader(new BaseDBLoader.DBLoaderCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                onLoaded(userModel);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(UserModel result) {
                if (result == null) {
                    result = new UserModel();
                }
                Pact.dataManager.setUserModel(result, false);
            }
        }));
    }

    /**
     * Uses a separate UserModelDAOUpdate task instead of the saver, so updating and saving a user
     * go through different task types.
     */
    void updateUserModel(UserModel userModel) {
        taskExecutor.execute(new UserModelDAOUpdate(userModel));
    }

    HomeWorkoutTable getHomeWorkoutTable() {
        return homeWorkoutTable;
    }

    /**
     * isPrimary is forwarded to the saver, which thus receives which of the two attendance slots
     * the model belongs to.
     */
    void saveHomeWorkoutAttendance(HomeWorkoutAttendanceModel attendanceModel, boolean isPrimary) {
        taskExecutor.execute(new HomeWorkoutModelDAOSaver(attendanceModel, isPrimary));
    }

    /**
     * isPrimary is final so the anonymous callback can capture it; it goes both to the loader and
     * to setHomeWorkoutAttendance, so the loaded model lands in the cache slot with the same flag.
     */
    void loadHomeWorkoutAttendance(final boolean isPrimary) {
        taskExecutor.execute(new HomeWorkoutDAOLoader(new BaseDBLoader.DBLoaderCallback<HomeWorkoutAttendanceModel>() {
            @Override
            public void onSuccess(HomeWorkoutAttendanceModel homeWorkoutAttendanceModel) {
                onLoaded(homeWorkoutAttendanceModel);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(HomeWorkoutAttendanceModel result) {
                if (result == null) {
                    result = new HomeWorkoutAttendanceModel();
                }

                Pact.dataManager.setHomeWorkoutAttendance(result, false, isPrimary);
            }
        }, isPrimary));
    }

    /**
     * Calls the table directly rather than queuing a task on the executor, unlike the save and
     * load methods.
     */
    void deleteHomeWorkout(boolean isPrimary) {
        homeWorkoutTable.deleteHomeWorkout(isPrimary);
    }

    GymAttendanceTable getGymAttendanceTable() {
        return gymAttendanceTable;
    }

    SavedRemindersTable getSavedRemindersTable() {
        return savedRemindersTable;
    }

    /**
     * Forwards isPrimary to the gym saver in the same way saveHomeWorkoutAttendance does for home
     * workouts.
     */
    void saveGymAttendance(GymAttendanceModel gymAttendance, boolean isPrimary) {
        taskExecutor.execute(new GymWorkoutModelDAOSaver(gymAttendance, isPrimary));
    }

    void saveSavedReminders(SavedRemindersModel savedReminders) {
        taskExecutor.execute(new SavedRemindersDAOSaver(savedReminders));
    }

    /**
     * A null result becomes an empty SavedRemindersModel before it is cached with false, so it is
     * not saved back.
     */
    void loadSavedReminders() {
        taskExecutor.execute(new SavedRemindersDAOLoader(new BaseDBLoader.DBLoaderCallback<SavedRemindersModel>() {
            @Override
            public void onSuccess(SavedRemindersModel savedRemindersModel) {
                onLoaded(savedRemindersModel);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(SavedRemindersModel result) {
                if (result == null) {
                    result = new SavedRemindersModel();
                }
                Pact.dataManager.setSavedReminders(result, false);
            }
        }));
    }

    /**
     * Gym counterpart of loadHomeWorkoutAttendance: the captured isPrimary chooses both the record
     * loaded and the cache slot, and a null result becomes an empty GymAttendanceModel.
     */
    void loadGymAttendance(final boolean isPrimary) {
        taskExecutor.execute(new GymWorkoutDAOLoader(new BaseDBLoader.DBLoaderCallback<GymAttendanceModel>() {
            @Override
            public void onSuccess(GymAttendanceModel gymAttendanceModel) {
                onLoaded(gymAttendanceModel);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(GymAttendanceModel result) {
                if (result == null) {
                    result = new GymAttendanceModel();
                }

                Pact.dataManager.setGymAttendance(result, false, isPrimary);
            }
        }, isPrimary));
    }

    /**
     * Goes straight to the table for the chosen slot, not through the executor.
     */
    void deleteGymAttendance(boolean isPrimary) {
        gymAttendanceTable.deleteGymAttendance(isPrimary);
    }

    BreakListTable getBreakListTable() {
        return breakListTable;
    }

    void saveBreakList(BreakListWrappingModel breakList) {
        taskExecutor.execute(new BreakListDAOSaver(breakList));
    }

    /**
     * A null result becomes an empty BreakListWrappingModel, which is cached with false so it is
     * not written back.
     */
    void loadBreakList() {
        taskExecutor.execute(new BreakListDAOLoader(new BaseDBLoader.DBLoaderCallback<BreakListWrappingModel>() {
            @Override
            public void onSuccess(BreakListWrappingModel breakListWrappingModel) {
                onLoaded(breakListWrappingModel);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(BreakListWrappingModel result) {
                if (result == null) {
                    result = new BreakListWrappingModel();
                }

                Pact.dataManager.setBreakList(result, false);
            }
        }));
    }

    /**
     * Clears the table directly rather than through a queued task.
     */
    void clearBreakList() {
        breakListTable.clear();
    }

    BreakModelTable getBreakModelTable() {
        return breakModelTable;
    }

    void clearBreakModel() {
        breakModelTable.clear();
    }

    /**
     * A null result becomes an empty BreakModel, which is passed to setBreakModel with false, so
     * it is cached only.
     */
    void loadBreakModel() {
        taskExecutor.execute(new BreakModelDAOLoader(new BaseDBLoader.DBLoaderCallback<BreakModel>() {
            @Override
            public void onSuccess(BreakModel entity) {
                onLoaded(entity);
            }

            @Override
            public void onFailure(DBError error) {

            }

            public void onLoaded(BreakModel result) {
                if (result == null) {
                    result = new BreakModel();
                }

                Pact.dataManager.setBreakModel(result, false);
            }
        }));
    }

    /**
     * Queued on the executor like the other saves; the model is passed to BreakModelDAOSaver
     * unchanged.
     */
    void saveBreakModel(BreakModel breakModel) {
        taskExecutor.execute(new BreakModelDAOSaver(breakModel));
    }

}
