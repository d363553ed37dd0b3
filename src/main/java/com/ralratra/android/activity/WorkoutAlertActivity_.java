/*
 * Generated subclass that is the actual launch target for the alert. Its builder writes dialog
 * values into an Intent's extras under keys equal to the inherited field names, and on creation it
 * copies those extras back into the fields. onCreate runs injectExtras before the parent's
 * onCreate, so WorkoutAlertActivity sees filled fields when it shows the dialog. setIntent repeats
 * the injection for a replacement Intent, and the setContentView overrides each call
 * afterContentSet, which does nothing here.
 */
package com.ralratra.android.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class WorkoutAlertActivity_
    extends WorkoutAlertActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void prepareState(Bundle savedInstanceState) {
        injectExtras();
    }

    private void afterContentSet() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterContentSet();
    }

    public static WorkoutAlertActivity_ .IntentBuilder_ intent(Context context) {
        return new WorkoutAlertActivity_ .IntentBuilder_(context);
    }

    /**
     * Unchecked cast through the type parameter. The real type check happens where the result is
     * assigned to a field, so an extra of the wrong type throws ClassCastException inside the
     * caller's try block.
     */
    private<T >T castExtra(Object value) {
        return ((T) value);
    }

    /**
     * Each of the nine keys is copied only if present, so an absent key or a null Bundle leaves
     * the field as it was. A value of the wrong type is logged and skipped without affecting the
     * other keys. The builder below writes six of these keys; the neutral-button and alert-shown
     * keys have no builder method in this class.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mNegativeButtonTitle")) {
                try {
                    mNegativeButtonTitle = castExtra(extras_.get("mNegativeButtonTitle"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mNeutralButtonTitle")) {
                try {
                    mNeutralButtonTitle = castExtra(extras_.get("mNeutralButtonTitle"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mAlertShownAction")) {
                try {
                    mAlertShownAction = castExtra(extras_.get("mAlertShownAction"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mAlertMessage")) {
                try {
                    mAlertMessage = castExtra(extras_.get("mAlertMessage"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mNeutralButtonAction")) {
                try {
                    mNeutralButtonAction = castExtra(extras_.get("mNeutralButtonAction"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mNegativeButtonAction")) {
                try {
                    mNegativeButtonAction = castExtra(extras_.get("mNegativeButtonAction"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mPositiveButtonAction")) {
                try {
                    mPositiveButtonAction = castExtra(extras_.get("mPositiveButtonAction"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mPositiveButtonTitle")) {
                try {
                    mPositiveButtonTitle = castExtra(extras_.get("mPositiveButtonTitle"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("mAlertTitle")) {
                try {
                    mAlertTitle = castExtra(extras_.get("mAlertTitle"));
                } catch (ClassCastException e) {
                    Log.e("WorkoutAlertActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * A replacement Intent overwrites only the fields whose keys it carries. Fields missing from
     * the new extras keep the values injected from the earlier Intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Fluent builder over one Intent aimed at WorkoutAlertActivity_, so the injection above runs
     * when that Intent is launched. Each setter stores its value under the key injectExtras reads
     * and returns the builder for chaining.
     */
    public static class IntentBuilder_ {

        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            // Explicit component Intent, so which activity is delivered to does not depend on the
            // action or categories added later.
            intent = new Intent(context, WorkoutAlertActivity_.class);
        }

        /**
         * Returns the field itself, so changes made afterwards, such as the categories added in
         * obtainShowAlertIntent, apply to the same Intent that holds the extras.
         */
        public Intent get() {
            return intent;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mNegativeButtonTitle(String mNegativeButtonTitle) {
            intent.putExtra("mNegativeButtonTitle", mNegativeButtonTitle);
            return this;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mAlertMessage(String mAlertMessage) {
            intent.putExtra("mAlertMessage", mAlertMessage);
            return this;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mNegativeButtonAction(PendingIntent mNegativeButtonAction) {
            intent.putExtra("mNegativeButtonAction", mNegativeButtonAction);
            return this;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mPositiveButtonAction(PendingIntent mPositiveButtonAction) {
            intent.putExtra("mPositiveButtonAction", mPositiveButtonAction);
            return this;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mPositiveButtonTitle(String mPositiveButtonTitle) {
            intent.putExtra("mPositiveButtonTitle", mPositiveButtonTitle);
            return this;
        }

        public WorkoutAlertActivity_ .IntentBuilder_ mAlertTitle(String mAlertTitle) {
            intent.putExtra("mAlertTitle", mAlertTitle);
            return this;
        }
    }

}
