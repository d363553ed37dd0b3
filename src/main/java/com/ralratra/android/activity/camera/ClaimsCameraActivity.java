/*
 * Shared base for the claim photo screens that marks the window secure and pushes a claims review
 * fragment on request, dropping it when the back stack empties. Each onResume checks the stored
 * health auth token and pushes the login fragment if the token is not valid; onLogin pops it
 * again. A back press goes first to the review fragment, then cancels the activity with a
 * login-cancelled result if login is showing, and otherwise falls to the parent's handling.
 */
package com.ralratra.android.activity.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.ralratra.android.R;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.health.BaseHealthActivity;
import com.ralratra.android.health.ClaimsReviewFragment;
import com.ralratra.android.health.GalleryReviewFragment;
import com.ralratra.android.health.HealthLoginFragment;
import com.ralratra.android.model.PreferencesModel;

import java.io.File;

//Parent camera activity for the addition and taking activities relevant to claim. Handles setting the review Fragment.
public abstract class ClaimsCameraActivity extends CameraMutliPhotoActivity implements GalleryReviewFragment.OnDoneClickedListener, HealthLoginFragment.OnLoginHandler {
    /**
     * Non-null only while a review is open; the back stack listener resets it.
     */
    private ClaimsReviewFragment reviewFragment;
    protected HealthLoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps claim images out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected boolean shouldShowBoundary() {
        return true;
    }

    @Override
    protected void handleReview() {
        //Drop the review fragment once the back stack is empty again
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setImageCount();
                    reviewFragment = null;
                    // Removes itself so it stops firing after the review closes.
                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                }
            }
        });

        // Pushes a review only when none is open.
        if(reviewFragment == null) {
            reviewFragment = ClaimsReviewFragment.newInstance(mImageSavedLocations, this);
            reviewFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.CLAIMS, "com.ralratra.android.health.ClaimsReviewFragment", R.anim.no_move, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The review fragment is asked first and consumes the press when its onBackPressed returns
        // true.
        if(reviewFragment == null || !reviewFragment.isAdded() || !reviewFragment.onBackPressed()) {
            if(mLoginFragment != null && mLoginFragment.isAdded()) {
                Intent i = new Intent();
                i.putExtra(BaseHealthActivity.EXTRA_LOGIN_CANCELED, true);
                setResult(RESULT_CANCELED, i);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onLogin(HealthLoginFragment loginFragment) {
        loginFragment.popFromBackStack(this.getSupportFragmentManager());
        // Cleared so a later doLogin can push a fresh login fragment.
        mLoginFragment = null;
    }

    public boolean checkAuth() {
        boolean loggedIn = true;
        // Returns false and pushes login when the token is not valid; onResume calls this every
        // time.
        if(!PreferencesModel.getInstance(this).hasValidHealthAuthToken()) {
            doLogin();
            loggedIn = false;
        }
        return loggedIn;
    }

    public void doLogin() {
        // The null check stops repeated resumes from stacking login fragments.
        if(mLoginFragment == null) {
            mLoginFragment = HealthLoginFragment.newInstance(this);
            mLoginFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.getFragmentBranch(), HealthLoginFragment.TAG, R.anim.no_move, R.anim.fade_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAuth();
    }

    protected void deleteFile(Uri uri) {
        File f = new File(uri.getPath());
        // The boolean result of delete is ignored, so a file that cannot be removed gives no
        // error.
        f.delete();
    }
}
