/*
 * Common base activity that connects each screen to the app's shared services over the lifecycle.
 * onCreate sets up the action bar, the retained Kiip fragment, Appsee, a finish-all receiver and
 * the Google Analytics tracker. onStart and onStop open and close a Kiip session in production
 * mode and pass any returned Poptart to the fragment. onResume and onPause report the activity's
 * state to the Pact application and AdjustIo, and register or remove a receiver that shows a
 * progress dialog on request. It also offers keyboard helpers, access to the user model and a
 * sign-out confirmation dialog.
 */
package com.ralratra.android.activity.abs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.adeven.adjustio.AdjustIo;
import com.appsee.Appsee;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.actionbar.SherlockHelper;
import com.ralratra.android.activity.LogoutHelper;
import com.ralratra.android.broadcast.FinishAllActivitiesReceiver;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.constants.AppseeConstants;
import com.ralratra.android.constants.GoogleAnalyticsHelper;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.network.asynctask.DialogHelper;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public abstract class BasePactActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so each activity's onCreate replaces the one tracker shared by every activity with a
     * new instance.
     */
    public static Tracker sGoogleAnalyticsTracker;
    protected KiipFragmentCompat mKiipFragment;
    private FinishAllActivitiesReceiver finishReceiver;

    /**
     * Created once per activity instance and reused for each onResume/onPause registration.
     */
    private DialogRequestReceiver dialogRequestReceiver = new DialogRequestReceiver();
    /**
     * The progress dialog most recently shown by a request; a later request or a resume dismisses
     * it.
     */
    private AlertDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        new SherlockHelper(this).setupActionBar(R.drawable.actionbar_up_indicator_pact);

        // Find the retained fragment on activity restarts
        if (savedInstanceState != null)
            mKiipFragment = (KiipFragmentCompat) getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");

        else {
            // Add the fragment on initial activity setup
            mKiipFragment = new KiipFragmentCompat();
            getSupportFragmentManager().beginTransaction().add(mKiipFragment, "kiip_fragment_tag").commit();
        }

        Appsee.start(AppseeConstants.API_KEY);

        finishReceiver = new FinishAllActivitiesReceiver(this);
        finishReceiver.registerWithActivity();

        sGoogleAnalyticsTracker = GoogleAnalytics.getInstance(this).newTracker(GoogleAnalyticsHelper.Constants.TRACKING_ID);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Kiip sessions run only when the app mode has production behavior; otherwise onPoptart is
        // never called from here.
        if (AppConstants.APP_MODE.hasProductionBehavior()) {
            Kiip.getInstance().startSession(new Kiip.Callback() {
                @Override
                public void onFinished(Kiip kiip, Poptart poptart) {
                    BasePactActivity.this.onPoptart(poptart);
                }

                // A failed session is ignored, so the only effect is that no poptart is shown.
                @Override
                public void onFailed(Kiip kiip, Exception exception) {

                }
            });
        }
    }

    protected void onResume(){
        super.onResume();
        getApplicationContext().openLocalyticsSession();
        getApplicationContext().activityResumed();

        // Resumes the AdjustIo tracking
        AdjustIo.onResume(this);

        // Closes any request-driven progress dialog left over from before the activity was paused.
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        // Registered only between onResume and onPause, so dialog requests reach only the
        // foreground activity. Only senders holding the signature permission are heard.
        IntentFilter filter = new IntentFilter("Pact.ACTION_SHOW_DIALOG");
        registerReceiver(dialogRequestReceiver, filter, "com.ralratra.android.permission.SHOW_DIALOG", null);
    }

    protected void onPause(){
        super.onPause();
        getApplicationContext().pauseLocalyticsSession();
        getApplicationContext().activityPaused();

        // pauses the AdjustIo tracking
        AdjustIo.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is printed and otherwise ignored.
        try {
            unregisterReceiver(dialogRequestReceiver);
        }
        catch (IllegalArgumentException exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if (AppConstants.APP_MODE.hasProductionBehavior()) {
            Kiip.getInstance().endSession(new Kiip.Callback() {
                @Override
                public void onFinished(Kiip kiip, Poptart poptart) {
                    BasePactActivity.this.onPoptart(poptart);
                }

                @Override
                public void onFailed(Kiip kiip, Exception exception) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishReceiver.unregisterWithActivity();
    }

    /**
     * A null poptart is skipped, so both session callbacks can pass their result straight through.
     */
    public void onPoptart(Poptart poptart) {
        if (poptart != null)
            mKiipFragment.showPoptart(poptart);
    }


    protected void showKeyboard(EditText edit){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
    protected void hideKeyboard(EditText edit){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public UserModel getUserModel(){
        return Pact.dataManager.getUserModel();
    }

    /**
     * Narrows the return type so callers reach Pact methods without a cast; this throws
     * ClassCastException if the application object is not a Pact.
     */
    public Pact getApplicationContext(){
        return (Pact) super.getApplicationContext();
    }

    protected void logout(){
        GymAttendanceModel attendance = Pact.dataManager.getGymAttendanceModel(false);
        final LogoutHelper logoutHelper = new LogoutHelper(this);

        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
        logoutDialog.setTitle(R.string.sign_out);
        // A local check-in that is in progress but not yet valid to finish gets the pending
        // check-in warning; a null attendance or any other state gets the plain sign-out message.
        if(attendance != null && attendance.isInProgressLocal() && !attendance.isValidToFinish()){
            logoutDialog.setMessage(R.string.sign_out_with_pending_checkin);
        }
        else {
            logoutDialog.setMessage(R.string.sign_out_message);
        }
        logoutDialog.setPositiveButton(R.string.logout_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before logout starts, so it is not left on screen while
                // the helper runs.
                logoutHelper.logout();
            }
        });
        // A null listener makes Cancel only close the dialog.
        logoutDialog.setNegativeButton(R.string.cancel, null);
        logoutDialog.show();
    }

    private class DialogRequestReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any earlier dialog is closed first, so a broadcast whose show flag is false or
            // missing works as a hide request.
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            if(intent.getBooleanExtra("Pact.EXTRA_SHOW_DIALOG", false)){
                AlertDialog dialog = DialogHelper.createDefaultProgressDialog(BasePactActivity.this);
                dialog.setTitle(intent.getStringExtra("Pact.EXTRA_DIALOG_TITLE"));
                dialog.setMessage(intent.getStringExtra("Pact.EXTRA_DIALOG_MESSAGE"));
                dialog.show();
                // Kept so that the next broadcast or onResume can dismiss it.
                progressDialog = dialog;

            }

        }
    }
}
