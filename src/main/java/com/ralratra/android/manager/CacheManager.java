/*
 * Holds the in-memory copy of each model the app keeps, with one field per model and a
 * primary/secondary pair for each attendance type chosen by an isPrimary flag. Setters store the
 * reference they are given, with no copy, and reset methods put a fresh empty instance in place,
 * so readers see later changes made to a stored object.
 */
package com.ralratra.android.manager;

import android.content.Context;

import com.ralratra.android.model.BreakListWrappingModel;
import com.ralratra.android.model.BreakModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.model.helper.SignUpModel;

public class CacheManager {

    private SignUpModel signUpModel;
    private UserModel userModel;
    /**
     * init sets neither the home workout nor the gym attendance fields, so each attendance getter
     * returns null for a slot until a setter or reset fills it.
     */
    private HomeWorkoutAttendanceModel homeWorkoutAttendancePrimary;
    private HomeWorkoutAttendanceModel homeWorkoutAttendanceSecondary;
    private GymAttendanceModel gymAttendancePrimary;
    private GymAttendanceModel gymAttendanceSecondary;
    private SavedRemindersModel savedReminders;
    private BreakListWrappingModel breakList;
    private BreakModel breakModel;

    /**
     * Replaces any sign-up, user, reminder and break models already cached with new empty ones, so
     * calling it after data has arrived discards that data.
     */
    public void init(Context context) {
        this.signUpModel = new SignUpModel();
        this.userModel = new UserModel();
        this.savedReminders = new SavedRemindersModel();
        this.breakList = new BreakListWrappingModel();
        this.breakModel = new BreakModel();
    }

    SignUpModel getSignUpModel() {
        return signUpModel;
    }

    void setSignUpModel(SignUpModel signUpModel) {
        this.signUpModel = signUpModel;
    }

    void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    UserModel getUserModel() {
        return userModel;
    }

    /**
     * isPrimary picks the slot: true writes the primary field, false the secondary, and the other
     * slot is left as it was.
     */
    void setHomeWorkoutAttendance(HomeWorkoutAttendanceModel homeWorkoutAttendance, boolean isPrimary) {
        if (isPrimary) {
            homeWorkoutAttendancePrimary = homeWorkoutAttendance;
        } else {
            this.homeWorkoutAttendanceSecondary = homeWorkoutAttendance;
        }
    }

    HomeWorkoutAttendanceModel getHomeWorkoutAttendance(boolean isPrimary) {
        return isPrimary ? homeWorkoutAttendancePrimary : homeWorkoutAttendanceSecondary;
    }

    GymAttendanceModel getGymAttendance(boolean isPrimary) {
        return isPrimary ? gymAttendancePrimary : gymAttendanceSecondary;
    }

    /**
     * Puts a new empty model in place rather than null, so getHomeWorkoutAttendance for that slot
     * returns a non-null, empty model afterwards.
     */
    void resetHomeWorkoutAttendance(boolean isPrimary) {
        if (isPrimary) {
            homeWorkoutAttendancePrimary = new HomeWorkoutAttendanceModel();
        } else {
            homeWorkoutAttendanceSecondary = new HomeWorkoutAttendanceModel();
        }
    }

    void clearGymAttendance(boolean isPrimary) {
        if (isPrimary) {
            gymAttendancePrimary = null;
        } else {
            gymAttendanceSecondary = new GymAttendanceModel();
        }
    }

    void setGymAttendance(GymAttendanceModel gymAttendance, boolean isPrimary) {
        if (isPrimary) {
            gymAttendancePrimary = gymAttendance;
        } else {
            gymAttendanceSecondary = gymAttendance;
        }
    }

    void setSavedReminders(SavedRemindersModel savedReminders) {
        this.savedReminders = savedReminders;
    }

    SavedRemindersModel getSavedReminders() {
        return savedReminders;
    }

    void resetUserModel() {
        userModel = new UserModel();
    }

    void setBreakList(BreakListWrappingModel breakList) {
        this.breakList = breakList;
    }

    BreakListWrappingModel getBreakList() {
        return breakList;
    }

    /**
     * Like resetUserModel and resetBreakModel, this leaves a new empty model in the field instead
     * of null.
     */
    void resetBreakList() {
        breakList = new BreakListWrappingModel();
    }

    void resetBreakModel() {
        breakModel = new BreakModel();
    }

    void setBreakModel(BreakModel breakModel) {
        this.breakModel = breakModel;
    }
}
