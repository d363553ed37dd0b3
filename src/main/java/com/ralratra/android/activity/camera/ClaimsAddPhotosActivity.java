/*
 * Ends the add-photos flow by returning a result to the caller. If the login fragment is still
 * showing, the result is cancelled with the login-cancelled flag; otherwise it is OK and carries
 * the list of saved image URIs. Both done paths end in finish, and obtainStartIntent seeds the
 * list with the URIs the caller already has.
 */
package com.ralratra.android.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralratra.android.health.BaseHealthActivity;
import com.ralratra.android.health.GalleryReviewFragment;

import java.util.ArrayList;

//Returns the saved image locations to the caller when finished
public class ClaimsAddPhotosActivity extends ClaimsCameraActivity {

    public static Intent obtainStartIntent(Context context, ArrayList<Uri> mediaUris) {
        return ClaimsAddPhotosActivity_.intent(context).mImageSavedLocations(mediaUris).get();
    }

    @Override
    public void finish() {
        int resultCode;
        Intent i = new Intent();
        // The login check comes first, so leaving before signing in never returns image URIs.
        if(mLoginFragment != null && mLoginFragment.isAdded()) {
            resultCode = Activity.RESULT_CANCELED;
            i.putExtra(BaseHealthActivity.EXTRA_LOGIN_CANCELED, true);
        } else {
            resultCode = Activity.RESULT_OK;
            i.putExtra("com.ralratra.android.activity.camera.ClaimsAddPhotosActivity.EXTRA_IMAGE_URIS", mImageSavedLocations);
        }
        setResult(resultCode, i);
        super.finish();
    }

    @Override
    public void onDoneClicked(GalleryReviewFragment reviewFragment) {
        finish();
    }

    @Override
    protected void handleDone() {
        finish();
    }
}
