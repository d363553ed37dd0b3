/*
 * Base for screens that need a separate health login. It blocks screenshots, checks for a valid
 * health token on every resume, and pushes HealthLoginFragment over the content when the token is
 * missing. doLogin records the back-stack depth before the push. onBackStackChanged clears
 * mLoginFragment once the stack falls back to that depth. onLogin pops the fragment and calls the
 * subclass's afterLogin. While login is showing, back finishes the activity with
 * EXTRA_LOGIN_CANCELED. The refresh and add menu items appear only when nothing is on the back
 * stack.
 */
package com.ralratra.android.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;

public abstract class BaseHealthActivity extends BasePactActivity
        implements FragmentManager.OnBackStackChangedListener, ClaimsConfirmationFragment.AuthChecker
        , HealthLoginFragment.OnLoginHandler {

    private static final String className = BaseHealthActivity.class.getCanonicalName();
    /**
     * Set to true on the RESULT_CANCELED intent when the user backs out of login, which tells
     * callers the cancel came from the login step.
     */
    public static final String EXTRA_LOGIN_CANCELED = className + ".EXTRA_LOGIN_CANCELED";

    /**
     * Back-stack depth just before the login fragment was pushed. BankAccountListActivity_ saves
     * and restores it.
     */
    protected int mLoginFragmentCount = 0;
    /**
     * Non-null while login is showing. doLogin checks it so that only one login fragment is
     * pushed.
     */
    protected HealthLoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent screenshots of health pages
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Registered so onBackStackChanged can notice the login fragment leaving the stack;
        // onDestroy unregisters it.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onLogin(HealthLoginFragment loginFragment) {
        // The fragment is popped and the field cleared before afterLogin runs, so a doLogin
        // triggered during afterLogin can push a new login fragment.
        loginFragment.popFromBackStack(getSupportFragmentManager());
        mLoginFragment = null;
        afterLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every time a health screen stops, the image loader's disk cache is cleared, so images
        // are downloaded again later.
        ImageLoader.getInstance().clearDiscCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAuth();
    }

    /**
     * Returns false and opens login when no valid health token is stored. An activity that is
     * already finishing skips the check and returns true.
     */
    public boolean checkAuth() {
        PreferencesModel pref = PreferencesModel.getInstance(this);
        boolean result = true;
        if (!isFinishing() && !pref.hasValidHealthAuthToken()) {
            doLogin();
            result = false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Without a login fragment, back behaves normally. With one, back ends the whole activity
        // instead of just popping the login.
        if (mLoginFragment == null) {
            super.onBackPressed();
        }

        // Return that the activity finished
        else {
            Intent result = new Intent();
            result.putExtra(EXTRA_LOGIN_CANCELED, true);
            setResult(Activity.RESULT_CANCELED, result);
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem refresh = menu.findItem(R.id.header_refresh);
        MenuItem add = menu.findItem(R.id.header_add);
        // Menus that lack either item are left alone. For example, an empty back stack shows both
        // items, and a pushed login or prompt fragment hides both.
        if (refresh != null && add != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                refresh.setVisible(true);
                add.setVisible(true);
            } else {
                refresh.setVisible(false);
                add.setVisible(false);
            }
        }
        return true;

    }

    /**
     * onLogin calls this after the login fragment is popped; subclasses reload their data here.
     */
    public abstract void afterLogin();

    @Override
    public void onBackStackChanged() {
        // For example, doLogin records a depth of 1 and the push raises it to 2. Popping the login
        // brings it back to 1, which clears the reference so a later doLogin can push again.
        if (getSupportFragmentManager().getBackStackEntryCount() == mLoginFragmentCount) {
            mLoginFragment = null;
        }
    }

    @Override
    public void doLogin() {
        // Calls made while login is already showing do nothing.
        if (mLoginFragment == null) {
            mLoginFragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            mLoginFragment = HealthLoginFragment.newInstance(this);
            mLoginFragment.pushToBackStack(getSupportFragmentManager(),
                    FragmentHelper.getFragmentBranch(),
                    HealthLoginFragment.TAG,
                    R.anim.bottom_in,
                    R.anim.bottom_out);
        }
    }
}
