/*
 * Concrete form of VeggiePactActivityFragment that newInstance returns. It inflates the layout,
 * binds the views and click listeners, and saves and restores the upload state.
 * setUploadInProgress, authFinished, showFailedUploadDialog and postToPact are re-posted to a
 * Handler, and saveImageToAWS runs on BackgroundExecutor. This lets the upload work off the
 * calling thread while its follow-up UI steps run on the Handler's thread. Each wrapped call
 * catches RuntimeException and logs it instead of letting it escape the runnable.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.ralratra.android.R;
import com.ralratra.android.model.attendance.AttendanceModel;

import java.io.File;

public final class VeggiePactActivityFragment_
    extends VeggiePactActivityFragment
{

    /**
     * Root of this fragment's layout; findViewById searches only this view.
     */
    private View rootView;

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment; the re-posted
     * calls below run on that thread.
     */
    private Handler handler = new Handler();

    private void restoreFromBundle(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are restored before the base onCreate runs, so it already sees the saved upload
        // state and photo path.
        restoreFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    // Binds the views and click listeners once the layout exists
    private void initViews() {
        // These fields must be bound here because the base class's onResume, loadImage and
        // removeImage use them directly.
        mPhotoWraper = findViewById(R.id.photo_row);
        mProgress = ((ProgressBar) findViewById(R.id.progress));
        mText = ((EditText) findViewById(R.id.text));
        mVote = ((TextView) findViewById(R.id.vote));
        mCharCount = ((TextView) findViewById(R.id.char_count));
        mPhoto = ((ImageView) findViewById(R.id.photo));
        mTakePhoto = ((TextView) findViewById(R.id.take_photo));
        mFacebookToggle = ((ToggleButton) findViewById(R.id.facebook_toggle));
        mShareLink = ((TextView) findViewById(R.id.share_link));
        mFragmentBackground = findViewById(R.id.fragment_background);
        mTwitterToggle = ((ToggleButton) findViewById(R.id.twitter_toggle));
        {
            View view = findViewById(R.id.take_photo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.takePhoto();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.submit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.submitClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.vote);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.openVoting();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.photo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.retakePhoto();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.facebook_toggle);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.facebookToggled();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.twitter_toggle);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VeggiePactActivityFragment_.this.twitterToggled();
                    }

                }
                );
            }
        }
        // These helpers run after the fields are bound because they read mText, mPhoto and the
        // toggles.
        addOnTextChangedListener();
        initCharCount();
        setContentDescription();
        disableButtonClick();
        setUpLink();
        loadToggles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is used if it provides one; only when it is null is the veggie activity
        // layout inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pact_xf_activity, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound after the base onViewCreated, once rootView holds the inflated layout.
        initViews();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has run, which is why each listener above is attached
        // only when its view is found.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void setUploadInProgress(final boolean inProgress) {
        // Posting makes calls from the background upload thread update widgets on the Handler's
        // thread. The flag changes only when the runnable runs, not when this method returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    VeggiePactActivityFragment_.super.setUploadInProgress(inProgress);
                } catch (RuntimeException e) {
                    Log.e("VeggiePactActivityFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void authFinished(final long networkId, final boolean success, final boolean readyToPost) {
        // Sign-in results are handed to the Handler's thread, because the base handler starts the
        // upload and touches views.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    VeggiePactActivityFragment_.super.authFinished(networkId, success, readyToPost);
                } catch (RuntimeException e) {
                    Log.e("VeggiePactActivityFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showFailedUploadDialog() {
        // Shows the failure dialog on the Handler's thread even when the AWS error callback comes
        // from another thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    VeggiePactActivityFragment_.super.showFailedUploadDialog();
                } catch (RuntimeException e) {
                    Log.e("VeggiePactActivityFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void postToPact(final String imageName) {
        // Returns at once. The base postToPact reads mText and builds the request when the posted
        // runnable runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    VeggiePactActivityFragment_.super.postToPact(imageName);
                } catch (RuntimeException e) {
                    Log.e("VeggiePactActivityFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void saveImageToAWS(final File image) {
        // The base upload, and the AWS call it makes, run on BackgroundExecutor so the caller is
        // not blocked; its follow-up steps come back through the posted wrappers above.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    VeggiePactActivityFragment_.super.saveImageToAWS(image);
                } catch (RuntimeException e) {
                    Log.e("VeggiePactActivityFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key names here must match those read in restoreState.
        savedInstanceState.putParcelable("mAttendance", mAttendance);
        savedInstanceState.putBoolean("uploadInProgress", uploadInProgress);
        savedInstanceState.putString("mImageFilePath", mImageFilePath);
        savedInstanceState.putString("mImageFileName", mImageFileName);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAttendance = ((AttendanceModel) savedInstanceState.getParcelable("mAttendance"));
            // getBoolean returns false when the key is missing, so a bundle without it restores
            // the flag as lowered.
            uploadInProgress = savedInstanceState.getBoolean("uploadInProgress");
            mImageFilePath = savedInstanceState.getString("mImageFilePath");
            mImageFileName = savedInstanceState.getString("mImageFileName");
        }
    }

}
