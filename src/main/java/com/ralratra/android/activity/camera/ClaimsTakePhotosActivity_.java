/*
 * Wires the camera screen's views, click handlers and saved state around ClaimsTakePhotosActivity.
 * onCreate first injects the intent extra and any saved state, then setting the layout triggers
 * bindViews. bindViews looks up the views, attaches the flash, camera-swap, preview, capture,
 * cancel and done handlers, and ends by calling setUpCamera. displayImage is re-posted to a
 * Handler, while saveAndDisplayImage runs on BackgroundExecutor, and each logs and swallows
 * runtime exceptions. onSaveInstanceState and restoreSavedState carry five fields across
 * recreation under matching keys.
 */
package com.ralratra.android.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.ArrayList;

public final class ClaimsTakePhotosActivity_
    extends ClaimsTakePhotosActivity
{

    /**
     * Created together with the activity, so it posts to the looper of the thread that constructs
     * the activity; displayImage relies on it to run the base method there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and saved state are applied before super.onCreate so the base onCreate already
        // sees mImageSavedLocations and the camera fields; setContentView afterwards triggers
        // bindViews.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(2130903079);
    }

    private void initState(Bundle savedInstanceState) {
        injectExtras();
        restoreSavedState(savedInstanceState);
    }

    /**
     * Runs after every setContentView overload. A listener is attached only if its view exists in
     * the layout, so a layout lacking a button gets no handler for it. The trailing calls come
     * last because they use the view fields assigned at the top, and setUpCamera runs only once
     * the preview frame is bound.
     */
    private void bindViews() {
        mCameraSwapButton = (ImageView) findViewById(2131296616);
        mFlashButton = ((TextView) findViewById(2131296611));
        mLastImagePreview = ((ImageView) findViewById(2131296614));
        mDoneButton = ((ImageButton) findViewById(2131296613));
        mCameraPreviewFrame = ((FrameLayout) findViewById(2131296615));
        mImageCountDisplay = ((TextView) findViewById(2131296612));
        {
            View view = findViewById(2131296611);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.setNextFlash();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296616);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.swapCameras();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296614);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.lastImageClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296610);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.captureClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296609);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.cancelClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(2131296613);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClaimsTakePhotosActivity_.this.doneClicked();
                    }

                });
            }
        }
        displayImageIfExisting();
        setImageCount();
        markAppSeeViews();
        markAppSeeViews();
        setUpCamera();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platform versions below API level 5 don't route the back key to onBackPressed, so a
        // first, non-repeated back press is forwarded by hand; the event still reaches the base
        // handler afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Start this screen through this builder: its intent targets this subclass, so the injection
     * and view binding here run on launch.
     */
    public static ClaimsTakePhotosActivity_ .IntentBuilder_ intent(Context context) {
        return new ClaimsTakePhotosActivity_ .IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    private<T >T castUnchecked(Object object) {
        return ((T) object);
    }

    /**
     * Reads only the mImageSavedLocations extra. With no extras, no such key, or a value of the
     * wrong type, the field keeps whatever it held, and a failed cast is only logged.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if ((extras_!= null)&&extras_.containsKey("mImageSavedLocations")) {
            try {
                ClaimsTakePhotosActivity_.super.mImageSavedLocations = castUnchecked(extras_.get("mImageSavedLocations"));
            } catch (ClassCastException e) {
                Log.e("ClaimsTakePhotosActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra so that a replacement intent updates mImageSavedLocations as well.
        super.setIntent(newIntent);
        injectExtras();
    }

    public void displayImage(final Uri uri) {
        // Defers the base displayImage to the handler's looper, so it can be requested from any
        // thread; a RuntimeException inside is logged, not rethrown.
        handler.post(new Runnable() {


            public void run() {
                try {
                    ClaimsTakePhotosActivity_.super.displayImage(uri);
                } catch (RuntimeException e) {
                    Log.e("ClaimsTakePhotosActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void saveAndDisplayImage(final byte[] data) {
        // Runs the base save on a BackgroundExecutor thread, keeping the caller's thread free; the
        // byte array is captured as passed, and runtime failures are logged and dropped.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    ClaimsTakePhotosActivity_.super.saveAndDisplayImage(data);
                } catch (RuntimeException e) {
                    Log.e("ClaimsTakePhotosActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys match those read in restoreSavedState; the list and the flash state are written as
        // Serializable values.
        savedInstanceState.putInt("mCurrentCamera", mCurrentCamera);
        savedInstanceState.putSerializable("mImageSavedLocations", mImageSavedLocations);
        savedInstanceState.putInt("BOUNDARY_MARGINS", BOUNDARY_MARGINS);
        savedInstanceState.putSerializable("mCameraFlashState", mCameraFlashState);
        savedInstanceState.putInt("mFrontCameraId", mFrontCameraId);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A null bundle, as on first launch, leaves every field untouched; a bundle lacking a
            // key yields 0 from getInt and null from getSerializable.
            mCurrentCamera = savedInstanceState.getInt("mCurrentCamera");
            mImageSavedLocations = ((ArrayList) savedInstanceState.getSerializable("mImageSavedLocations"));
            BOUNDARY_MARGINS = savedInstanceState.getInt("BOUNDARY_MARGINS");
            mCameraFlashState = ((BaseCameraActivity.CameraFlashState) savedInstanceState.getSerializable("mCameraFlashState"));
            mFrontCameraId = savedInstanceState.getInt("mFrontCameraId");
        }
    }

    public static class IntentBuilder_ {

        /**
         * Kept from the constructor and used here only to build the intent.
         */
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            // Targets the subclass rather than ClaimsTakePhotosActivity, so the launch goes
            // through the injection above.
            intent_ = new Intent(context_, ClaimsTakePhotosActivity_.class);
        }

        public Intent get() {
            // Returns the same Intent instance on every call, so changes a caller makes to it are
            // seen by later get calls.
            return intent_;
        }

    }

}
