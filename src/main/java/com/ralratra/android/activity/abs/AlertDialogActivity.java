/*
 * Base activity that shows one alert dialog built from protected fields a subclass fills in, and
 * ends itself once the user answers. A subclass sets the title, message, up to three button labels
 * and a PendingIntent for each button, then calls showBundledDialog. A single
 * DefaultDialogListener maps the pressed button to its PendingIntent, sends it if set, and
 * finishes the activity; cancelling finishes without sending anything. A
 * FinishAllActivitiesReceiver stays registered from onCreate until onDestroy.
 */
package com.ralratra.android.activity.abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.ralratra.android.broadcast.FinishAllActivitiesReceiver;

public abstract class AlertDialogActivity extends Activity {

    private static final String TAG = "com.ralratra.android.activity.abs.AlertDialogActivity";

    protected String mAlertTitle = "";
    protected String mAlertMessage = "";
    /**
     * A null or empty label leaves that button off the dialog, because AlertDialog hides buttons
     * that have no text.
     */
    protected String mPositiveButtonTitle = null;
    protected String mNeutralButtonTitle = null;
    protected String mNegativeButtonTitle = null;
    protected PendingIntent mAlertShownAction;

    /**
     * Sent when the matching button is pressed; a null action means that button only closes the
     * activity.
     */
    protected PendingIntent mPositiveButtonAction = null;
    protected PendingIntent mNeutralButtonAction = null;
    protected PendingIntent mNegativeButtonAction = null;

    private FinishAllActivitiesReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishReceiver = new FinishAllActivitiesReceiver(this);
        finishReceiver.registerWithActivity();
    }

    ;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Relies on onCreate having created and registered finishReceiver; it is not null-checked
        // here.
        finishReceiver.unregisterWithActivity();
    }


    public void showBundledDialog() {
        // One listener serves all three buttons and the cancel event, and tells them apart by the
        // which argument.
        DefaultDialogListener listener = new DefaultDialogListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mAlertTitle);
        builder.setMessage(mAlertMessage);

        builder.setPositiveButton(mPositiveButtonTitle, listener);
        builder.setNeutralButton(mNeutralButtonTitle, listener);
        builder.setNegativeButton(mNegativeButtonTitle, listener);
        builder.setOnCancelListener(listener);

        builder.show();
    }

    protected final class DefaultDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            PendingIntent action = null;

            try {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        action = mPositiveButtonAction;
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        action = mNeutralButtonAction;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        action = mNegativeButtonAction;
                        break;
                }

                // A button with a null action, or a which value outside the three cases, sends
                // nothing but still reaches finish below.
                if (action != null)
                    action.send();
            } catch (PendingIntent.CanceledException exception) {
                // A PendingIntent that its creator has cancelled is only logged at debug level, so
                // the activity still finishes.
                Log.d(TAG, exception.getMessage(), exception);
            }

            finish();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }
}
