package com.ralratra.android.model;

import android.app.Activity;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.sql.PactExerciseSQLHelper;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public class ExerciseModelHelper {

    /**
     * Shared by every load; loadFromNetwork assigns it so the callback can save the refresh time.
     */
    private static PreferencesModel preferences;

    /**
     * The database result is always reported before the network request starts.
     */
    public static void loadExercises(final Activity activity, final ExerciseModel.ExerciseLoaderListener listener) {
        notifyDatabaseLoad(activity, listener);
        loadFromNetwork(activity, listener);
    }

    private static void notifyDatabaseLoad(final Activity activity, final ExerciseModel.ExerciseLoaderListener listener) {
        // Reads synchronously on the calling thread before the listener is notified.
        final PactExerciseSQLHelper helper = new PactExerciseSQLHelper(activity);
        ArrayList<ExerciseModel> exercises = helper.read();
        listener.onDBLoad(exercises);
    }

    private static void loadFromNetwork(final Activity activity, final ExerciseModel.ExerciseLoaderListener listener) {
        preferences = PreferencesModel.getInstance(activity);
        PactRequestManager manager = new PactRequestManager(activity);
        try {
            // Passes the stored last-refresh date. On BadAuthTokenException no request is made and
            // the listener receives onFail.
            manager.getExerciseList(
                    preferences.getExerciseListLastRefreshDate(),
                    0,
                    new ExerciseLoadCallback(activity, listener));
        } catch (BadAuthTokenException ignored) {
            listener.onFail();
        }
    }


    @SuppressWarnings("ConstantConditions")
    private static class ExerciseLoadCallback extends PactCallback {
        private Activity activity;
        private ExerciseModel.ExerciseLoaderListener listener;
        public ExerciseLoadCallback(final Activity activity,
                                    final ExerciseModel.ExerciseLoaderListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            // Casts the untyped JSON to the exercise response, so any other type throws
            // ClassCastException.
            handleResponse(url, (PactResponse.Exercise)json, status);
        }

        public void handleResponse(String url, PactResponse.Exercise json, AjaxStatus status) {
            // Lets the base callback process the response before it is validated here.
            super.callback(url, json, status);
            final PactResponseValidator validator = new PactResponseValidator(activity);
            // A failed validation sends onFail and leaves both the refresh date and the database
            // unchanged.
            if (validator.validateSafely(json, status, null)) {
                final Calendar currentTime = json.getCurrentTime();
                // A missing server time keeps the previous refresh date rather than clearing it.
                if(null != currentTime) {
                    preferences.setExerciseListLastRefreshDate(currentTime);
                    preferences.commit();
                }

                final ArrayList<ExerciseModel> exercises = json.getExercises();
                // The listener gets the list before writeAsync starts, so the database may still
                // hold the older rows while the listener runs.
                listener.onNetworkLoad(exercises);
                final PactExerciseSQLHelper exerciseSQLHelper = new PactExerciseSQLHelper(activity);
                exerciseSQLHelper.writeAsync(exercises);
            } else {
                listener.onFail();
            }
        }
    }
}
