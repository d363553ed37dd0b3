/*
 * Base fragment that connects each screen to shared helpers. onCreate builds a per-fragment
 * FragmentHelper and an analytics Tracker, and the navigation methods pass this fragment to static
 * FragmentHelper calls. It also offers soft-keyboard control, access to the user model held by
 * Pact.dataManager, and menu callbacks that do nothing until a subclass overrides them.
 */
package com.ralratra.android.fragment.abs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralratra.android.Pact;
import com.ralratra.android.constants.GoogleAnalyticsHelper;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.UserModel;

public abstract class BasePactFragment extends Fragment {

    /**
     * This class never assigns it, so disableButtonClick does nothing while it is null.
     */
    protected View mFragmentBackground;
    protected Tracker mGoogleAnalyticsTracker;
    FragmentHelper fragmentHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so fragmentHelper is null for any code that runs before onCreate.
        fragmentHelper = new FragmentHelper(getActivity(), this);
        fragmentHelper.callOnCreateMethods();

        // getActivity() must be non-null here; each onCreate asks for a tracker bound to the
        // shared tracking ID.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        mGoogleAnalyticsTracker = analytics.newTracker(GoogleAnalyticsHelper.Constants.TRACKING_ID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void disableButtonClick() {
        if (mFragmentBackground != null) {
            mFragmentBackground.setSoundEffectsEnabled(false);
            mFragmentBackground.setHapticFeedbackEnabled(false);
        }
    }

    protected void backgroundClicked() {
    }

    /**
     * SHOW_FORCED asks the input method to show even without an explicit user request; both
     * keyboard methods dereference getActivity(), so the fragment must be attached.
     */
    protected void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token picks which window's keyboard is hidden; flag 0 adds no extra
        // hide conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public UserModel getUserModel() {
        return Pact.dataManager.getUserModel();
    }

    public void showFragment(FragmentManager manager, String fragmentTag) {
        FragmentHelper.showFragment(manager, this, fragmentTag);
    }

    public void swapFragments(FragmentManager manager, Fragment fragment) {
        FragmentHelper.swapFragments(manager, this, fragment);
    }

    /**
     * Supplies two fixed animation resource ids for enter and exit, then delegates to the full
     * overload.
     */
    public void pushToBackStack(FragmentManager manager, FragmentHelper.FragmentBranch branch, String nextFragmentTag) {
        pushToBackStack(manager, branch, nextFragmentTag, 2130968593, 2130968594);
    }

    public void pushToBackStack(FragmentManager manager, FragmentHelper.FragmentBranch branch, String nextFragmentTag, int enterAnimResId, int exitAnimResId) {
        // The next fragment goes into android.R.id.content, the activity's root content container.
        FragmentHelper.pushToBackStack(manager, this, branch, android.R.id.content, nextFragmentTag, enterAnimResId, exitAnimResId);
    }

    public void popFromBackStack(FragmentManager manager) {
        FragmentHelper.popFromBackStack(manager, this);
    }

    public void popAllFromBackStack(FragmentManager manager) {
        FragmentHelper.popAllFromBackStack(manager);
    }

    public Pact getApplicationContext() {
        // Returns null once detached; otherwise the application object must be a Pact, or the cast
        // throws ClassCastException.
        return getActivity() != null ? (Pact) getActivity().getApplicationContext() : null;
    }    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the item unhandled, so it can still reach other handlers.
        return false;
    }
}
