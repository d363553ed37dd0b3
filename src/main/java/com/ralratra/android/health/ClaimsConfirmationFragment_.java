/*
 * Binds the confirmation layout's views into the parent's fields, wires the submit and background
 * clicks, and runs the parent's setup steps. uploadImagesToAWS is moved onto BackgroundExecutor,
 * while allPhotosUploaded and photoUploadError are posted back to a Handler; a RuntimeException in
 * any of the three is logged, not thrown. The claim, upload map, back-stack count and uri lists
 * are saved to and restored from the instance-state Bundle, and activity result code 14 goes to
 * addPhotosComplete.
 */
package com.ralratra.android.health;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.ralratra.android.R;
import com.ralratra.android.model.health.ClaimModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ClaimsConfirmationFragment_
    extends ClaimsConfirmationFragment
{
    private View contentView_;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; the
     * background upload's outcomes come back through it.
     */
    private Handler mainHandler_ = new Handler();

    private void restoreInstanceState(Bundle savedInstanceState) {
        // Runs before super.onCreate, so saved fields replace the values newInstance set before
        // any later lifecycle step reads them.
        this.restoreFields(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mTitleEdit = (EditText) findViewById(R.id.view_claim_confirmation_title_edit);
        mDate = (TextView) findViewById(R.id.view_claim_confirmation_date);
        mGrid = (GridView) findViewById(R.id.view_claim_confirmation_grid);
        mTitleText = (TextView) findViewById(R.id.view_claim_confirmation_title);
        mSubmitButton = (Button) findViewById(R.id.button_next);
        mSubmitText = (TextView) findViewById(R.id.view_claim_confirmation_disclaimer);
        mFragmentBackground = (View) findViewById(R.id.background);
        View view_button_next = (View) findViewById(R.id.button_next);
        if (view_button_next != null) {
            view_button_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ClaimsConfirmationFragment_.this.submitClicked();
                }
            });
        }

        View view_background = (View) findViewById(R.id.background);
        if (view_background != null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ClaimsConfirmationFragment_.this.backgroundClicked();
                }
            });
        }

        // These run only after every field above is bound, since each reads those views.
        // setUpExistingClaim sets the title text before setUpViews attaches the TextWatcher, so
        // that setText does not trigger a restyle.
        setSubmitButtonStyle();
        setUpExistingClaim();
        setUpViews();
        markAppSeeViews();
        toggleSubmitButton();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_claim_confirmation,
                container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null until onCreateView has stored contentView_, so the view binding must wait for
     * onViewCreated.
     */
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public void allPhotosUploaded() {
        // Posted because uploadImagesToAWS calls this from a background thread; the method returns
        // before the parent's body runs.
        mainHandler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ClaimsConfirmationFragment_.super.allPhotosUploaded();
                }
                catch (final RuntimeException e) {
                    Log.e("ClaimsConfirmationFragment_",
                        "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void photoUploadError() {
        // Posted for the same reason as allPhotosUploaded, so the error dialog is built on the
        // handler's thread.
        mainHandler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ClaimsConfirmationFragment_.super.photoUploadError();
                }
                catch (final RuntimeException e) {
                    Log.e("ClaimsConfirmationFragment_",
                        "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void uploadImagesToAWS(final List<Uri> uris) {
        // Runs the parent's blocking upload loop on BackgroundExecutor, so the calling dialog
        // click returns at once.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ClaimsConfirmationFragment_.super.uploadImagesToAWS(uris);
                }
                catch (final RuntimeException e) {
                    Log.e("ClaimsConfirmationFragment_",
                        "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Stores each field under the key that restoreFields reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelable("mExistingClaim", mExistingClaim);
        savedInstanceState.putSerializable("mUploadedImages", mUploadedImages);
        savedInstanceState.putInt("mInitialEntryCount", mInitialEntryCount);
        savedInstanceState.putSerializable("mUris", mUris);
        savedInstanceState.putSerializable("mAddedUris", mAddedUris);
    }

    private void restoreFields(Bundle savedInstanceState) {
        // With no saved state the fields keep the values given by newInstance.
        if (savedInstanceState != null) {
            mExistingClaim = ((ClaimModel) (savedInstanceState
                .getParcelable("mExistingClaim")));
            mUploadedImages = ((HashMap<Uri, String>) (savedInstanceState
                .getSerializable("mUploadedImages")));
            mInitialEntryCount = savedInstanceState.getInt("mInitialEntryCount");
            mUris = ((ArrayList<Uri>) (savedInstanceState
                .getSerializable("mUris")));
            mAddedUris = ((ArrayList<Uri>) (savedInstanceState
                .getSerializable("mAddedUris")));
        }
    }

    /**
     * Code 14 matches the request started for the plus cell in onItemClick; any other code is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 14:
                addPhotosComplete(data, resultCode);
                break;

            default:
                break;
        }
    }
}
