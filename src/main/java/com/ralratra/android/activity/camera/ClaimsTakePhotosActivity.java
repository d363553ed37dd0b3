/*
 * Claim photo screen that deletes the captured images when it finishes, warns before discarding
 * unsaved images on back, and opens a confirmation fragment when done. Both done paths go through
 * handleDone, which creates the confirmation fragment once and pushes it only when it is not
 * already shown.
 */
package com.ralratra.android.activity.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralratra.android.R;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.health.ClaimsConfirmationFragment;
import com.ralratra.android.health.GalleryReviewFragment;

public class ClaimsTakePhotosActivity extends ClaimsCameraActivity implements ClaimsConfirmationFragment.AuthChecker{
    private ClaimsConfirmationFragment confirmationFragment;

    public static Intent obtainStartIntent(Context context) {
        return ClaimsTakePhotosActivity_.intent(context).get();
    }

    //Delete any left over images
    @Override
    public void finish() {
        for(Uri u : mImageSavedLocations) {
            deleteFile(u);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The warning shows only when no fragment is on the back stack and at least one image
        // exists; otherwise back goes straight to the claims base handling.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0 && !mImageSavedLocations.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_claim_not_saved_title);
            builder.setMessage(R.string.popup_claim_not_saved_msg);
            builder.setPositiveButton(R.string.popup_claim_not_saved_btn_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming skips this override's check and uses the base back handling.
                    ClaimsTakePhotosActivity.super.onBackPressed();
                }
            });
            // Cancel has no listener, so the dialog just closes and the images stay.
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDoneClicked(GalleryReviewFragment reviewFragment) {
        handleDone();
    }

    @Override
    protected void handleDone() {
        // Created once and reused for later done taps.
        if(confirmationFragment == null) {
            confirmationFragment = ClaimsConfirmationFragment.newInstance(this, mImageSavedLocations);
        }
        // The isAdded check keeps a second tap from pushing a duplicate fragment.
        if(!confirmationFragment.isAdded()) {
            confirmationFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.getFragmentBranch(), "com.ralratra.android.health.ClaimsConfirmationFragment", R.anim.slide_up, R.anim.slide_down);
        }
    }
}
