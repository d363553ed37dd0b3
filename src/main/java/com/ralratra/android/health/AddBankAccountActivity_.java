/*
 * Subclass that wires AddBankAccountActivity to its layout and threads. onCreate sets the
 * add_bank_account layout, and each setContentView override then binds the form views into the
 * parent's fields and attaches the submit and help click handlers. It then runs markAppSeeViews,
 * setContentDescriptions and addTermsLinks. createBankAccount is moved onto BackgroundExecutor,
 * while saveBankAccount and showFailureAlert are posted to a main-thread Handler, so the
 * BalancedUtils call runs off the UI thread and all dialog and view work comes back to it.
 * IntentBuilder_ supplies the explicit intent that startIntent returns.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class AddBankAccountActivity_
    extends AddBankAccountActivity
{

    /**
     * Created during construction on the main thread, so the runnables posted to it run on the
     * main thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; this activity takes none, so the method does
        // nothing.
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, so every field is bound before onCreate
        // returns, and the parent methods that use the fields rely on this.
        setContentView(R.layout.add_bank_account);
    }

    private void injectExtras(Bundle savedInstanceState) {
    }

    /**
     * A view that is missing from the layout leaves its field null. Only the three click targets
     * are null-checked, while the marking, content-description and link steps below use the fields
     * directly.
     */
    private void afterSetContentView() {
        mName = ((EditText) findViewById(R.id.add_bank_account_name_et));
        mAccountNumber = ((EditText) findViewById(R.id.add_bank_account_account_et1));
        mAccountNumberConfirm = ((EditText) findViewById(R.id.add_bank_account_account_et2));
        mAccountType = ((RadioGroup) findViewById(R.id.add_bank_account_account_type_rg));
        mRoutingNumber = ((EditText) findViewById(R.id.add_bank_account_routing_et));
        mTermsOfService = ((TextView) findViewById(R.id.add_bank_account_tos));
        View view = findViewById(R.id.activity_add_bank_account_create_account_bttn);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitClicked();
                }

            });
        }
        View view2 = findViewById(R.id.add_bank_account_help_routing_number_iv);
        if (view2 !=null) {
            view2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    routingHelpClicked();
                }

            });
        }
        View view3 = findViewById(R.id.add_bank_account_help_acc_number_iv);
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    accountHelpClicked();
                }
            });
        }
        // These steps read the fields assigned above, so they must run after the lookups.
        markAppSeeViews();
        setContentDescriptions();
        addTermsLinks();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads rebind, so replacing the layout later refreshes every field and
        // listener.
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Below SDK level 5 the first, non-repeated back key press is routed to onBackPressed by
        // hand; newer levels do this in the platform.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(0 == event.getRepeatCount())) {
            onBackPressed();
            result = super.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void showFailureAlert(final String error) {
        // Posted because the parent's createBankAccount calls this from the background thread,
        // while dialogs must be shown on the main thread. RuntimeExceptions are logged rather than
        // thrown.
        handler.post(new Runnable() {

            public void run() {
                try {
                    AddBankAccountActivity_.super.showFailureAlert(error);
                } catch (RuntimeException ex) {
                    Log.e("AddBankAccountActivity_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        });
    }

    @Override
    public void saveBankAccount(final String href) {
        // Posted back to the main thread because the save step updates the progress dialog.
        handler.post(new Runnable() {

            public void run() {
                try {
                    AddBankAccountActivity_.super.saveBankAccount(href);
                } catch (RuntimeException ex) {
                    Log.e("AddBankAccountActivity_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        });
    }

    @Override
    public void createBankAccount() {
        // Runs the BalancedUtils call off the main thread; a RuntimeException is logged instead of
        // being rethrown on the executor thread.
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    AddBankAccountActivity_.super.createBankAccount();
                } catch (RuntimeException ex) {
                    Log.e("AddBankAccountActivity_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        });
    }

    public static class IntentBuilder_ {

        /**
         * Built once in the constructor; get returns the same Intent instance each time.
         */
        private final Intent intent;
        private Context context;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, AddBankAccountActivity_.class);
        }

        public Intent get() {
            return intent;
        }

    }

}
