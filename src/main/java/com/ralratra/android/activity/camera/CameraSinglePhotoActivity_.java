/*
 * Wraps the single photo camera activity with view binding, click wiring, intent extras and saved
 * state. onCreate first loads the mUri extra and any saved camera fields, then lets the parent
 * create itself, then sets the layout. Every setContentView overload runs takePicture, which binds
 * the preview, flash and swap views, attaches the four click handlers and calls setUpCamera last.
 * finishWithSuccess is moved onto the UI thread and handleData onto a background executor, and
 * each logs runtime exceptions instead of throwing them. IntentBuilder_ writes the same "mUri" key
 * that releaseCamera reads back.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

//Single photo camera.
@SuppressWarnings("UnusedDeclaration")
public final class CameraSinglePhotoActivity_ extends CameraSinglePhotoActivity {
    /**
     * Created along with the activity, so it posts to the UI thread's looper; finishWithSuccess
     * uses it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the parent already sees mUri from the intent and the
        // restored camera fields.
        this.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, which binds views and starts camera
        // setup.
        setContentView(R.layout.activity_camera_with_review);
    }

    /**
     * Extras are read first and saved state second; mUri is not part of the saved state, so here
     * it is only set from the intent.
     */
    private void restoreState(Bundle savedInstanceState) {
        this.releaseCamera();
        this.restoreSavedState(savedInstanceState);
    }

    /**
     * Binds the swap, flash and preview frame fields and attaches a listener to each control the
     * layout has; a missing id leaves a null field and no listener rather than an error.
     * setUpCamera runs last, after every field is assigned.
     */
    private void takePicture() {
        mCameraSwapButton = ((ImageView) (findViewById(R.id.camera_swap_button)));
        mFlashButton = ((TextView) (findViewById(R.id.camera_flash_button)));
        mCameraPreviewFrame = ((FrameLayout) (findViewById(R.id.camera_preview_frame)));
        View view = findViewById(R.id.camera_flash_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CameraSinglePhotoActivity_.this.setNextFlash();
                }

            });
        }
        view = findViewById(R.id.capture_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CameraSinglePhotoActivity_.this.captureClicked();
                }

            });

        }
        view = findViewById(R.id.camera_swap_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CameraSinglePhotoActivity_.this.swapCameras();
                }

            });

        }
        view = findViewById(R.id.cancel_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CameraSinglePhotoActivity_.this.cancelClicked();
                }

            });

        }
        this.markAppSeeViews();
        this.setUpCamera();
    }

    /**
     * Each overload rebinds after the new content is set, so calling setContentView again re-wires
     * listeners and runs camera setup again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        takePicture();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        takePicture();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        takePicture();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5 the first back key press is routed to onBackPressed; the event is
        // still passed on to the parent afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for building an explicit start intent; chain mUri(...) and then get().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The unchecked cast is erased, so the real type check happens at the caller's assignment,
     * which is why that assignment sits inside a try.
     */
    @SuppressWarnings("unchecked")
    private <T> T cast(Object object) {
        return ((T)(object));
    }

    /**
     * Copies the mUri extra into the field when present; a value of the wrong type is logged and
     * the field keeps its prior value, and no extras or no key leaves it untouched.
     */
    private void releaseCamera() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mUri")) {
                try {
                    mUri = cast(extras_.get("mUri"));
                } catch (ClassCastException e) {
                    Log.e("CameraSinglePhotoActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced, so mUri follows the newest intent.
        super.setIntent(newIntent);
        releaseCamera();
    }

    @Override
    public void finishWithSuccess() {
        // Runs the parent's finish logic later on the UI thread and returns at once; a runtime
        // exception there is logged and swallowed.
        handler.post(new Runnable() {
            public void run() {
                try {
                    CameraSinglePhotoActivity_.super.finishWithSuccess();
                } catch (RuntimeException e) {
                    Log.e("CameraSinglePhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void handleData(final byte[] data) {
        // Hands the captured bytes to the parent's handleData on a background thread, so this
        // returns immediately and failures are only logged.
        BackgroundExecutor.execute( new Runnable() {
            public void run() {
                try {
                    CameraSinglePhotoActivity_.super.handleData(data);
                } catch (RuntimeException e) {
                    Log.e("CameraSinglePhotoActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys here must match restoreSavedState exactly; BOUNDARY_MARGINS is saved and restored
        // like any other field.
        savedInstanceState.putInt("mFrontCameraId", mFrontCameraId);
        savedInstanceState.putSerializable("mCameraFlashState", mCameraFlashState);
        savedInstanceState.putInt("BOUNDARY_MARGINS", BOUNDARY_MARGINS);
        savedInstanceState.putInt("mCurrentCamera", mCurrentCamera);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // A null bundle keeps the field defaults; an int key that is absent reads as 0.
        if (savedInstanceState!= null) {
            mFrontCameraId = savedInstanceState.getInt("mFrontCameraId");
            mCameraFlashState = ((CameraFlashState) savedInstanceState.getSerializable("mCameraFlashState"));
            BOUNDARY_MARGINS = savedInstanceState.getInt("BOUNDARY_MARGINS");
            mCurrentCamera = savedInstanceState.getInt("mCurrentCamera");
        }
    }

    public static class IntentBuilder_ {
        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, CameraSinglePhotoActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Stores under "mUri", the key releaseCamera looks for.
         */
        public IntentBuilder_ mUri(Uri mUri) {
            intent.putExtra("mUri", mUri);
            return this;
        }

    }

}
