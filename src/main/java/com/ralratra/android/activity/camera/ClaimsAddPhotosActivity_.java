/*
 * Wraps the add-photos camera activity with view binding, click wiring, intent extras and saved
 * state. onCreate loads the mImageSavedLocations extra and any saved fields before the parent's
 * onCreate, then sets the layout without review. The setContentView overrides run takePicture,
 * which binds six views, attaches six click handlers, then calls displayImageIfExisting,
 * setUpCamera and setImageCount. displayImage is posted to the UI thread and saveAndDisplayImage
 * runs on a background executor, each logging runtime exceptions instead of throwing them. The
 * image list is kept across state saves along with the camera fields.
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
import com.ralratra.android.R;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public final class ClaimsAddPhotosActivity_ extends ClaimsAddPhotosActivity {
    /**
     * Created along with the activity, so it posts to the UI thread; displayImage goes through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the parent sees the list passed in the intent; saved
        // values are applied after the extra and replace it.
        this.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The call lands in the override below, which binds the views and sets up the camera.
        setContentView(R.layout.activity_camera_no_review);
    }

    private void restoreState(Bundle savedInstanceState) {
        this.releaseCamera();
        this.restoreSavedState(savedInstanceState);
    }

    /**
     * Binds the done button, last-picture preview, flash, preview frame, swap and count fields,
     * then attaches each listener only if its view exists. The calls at the end run only after
     * every field is assigned.
     */
    private void takePicture() {
        mDoneButton = ((ImageButton) (findViewById(R.id.done)));
        mLastImagePreview = ((ImageView) (findViewById(R.id.last_picture)));
        mFlashButton = ((TextView) (findViewById(R.id.camera_flash_button)));
        mCameraPreviewFrame = ((FrameLayout) (findViewById(R.id.camera_preview_frame)));
        mCameraSwapButton = ((ImageView) (findViewById(R.id.camera_swap_button)));
        mImageCountDisplay = ((TextView) (findViewById(R.id.picture_count)));

        View view = findViewById(R.id.last_picture);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.lastImageClicked();
                }

            });

        }
        view = findViewById(R.id.done);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.doneClicked();
                }

            });

        }
        view = findViewById(R.id.cancel_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.cancelClicked();
                }

            });

        }
        view = findViewById(R.id.camera_flash_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.setNextFlash();
                }

            });

        }
        view = findViewById(R.id.camera_swap_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.swapCameras();
                }

            });

        }
        view = findViewById(R.id.capture_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ClaimsAddPhotosActivity_.this.captureClicked();
                }

            });

        }
        this.markAppSeeViews();
        this.displayImageIfExisting();
        this.setUpCamera();
        this.setImageCount();
        this.markAppSeeViews();
    }

    /**
     * Every overload rebinds, so a second setContentView re-wires listeners and runs camera setup
     * and the count update again.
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
        // On API levels below 5 the first back key press is routed to onBackPressed, and the event
        // still reaches the parent.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The unchecked cast is erased, so the type check happens at the caller's assignment inside
     * its try block.
     */
    @SuppressWarnings("unchecked")
    private <T> T cast(Object object) {
        return ((T)(object));
    }

    /**
     * Copies mImageSavedLocations from the extras when present; a wrong type is logged and leaves
     * the field unchanged, and no extras or no key leaves it untouched.
     */
    private void releaseCamera() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mImageSavedLocations")) {
                try {
                    mImageSavedLocations = cast(extras_.get("mImageSavedLocations"));
                } catch (ClassCastException e) {
                    Log.e("ClaimsAddPhotosActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced, so the list follows the newest
        // intent.
        super.setIntent(newIntent);
        releaseCamera();
    }

    @Override
    public void displayImage(final Uri uri) {
        // Posts the parent's displayImage to the UI thread, so a caller on any thread gets the
        // view update there; exceptions are logged.
        handler.post(new Runnable() {
            public void run() {
                try {
                    ClaimsAddPhotosActivity_.super.displayImage(uri);
                } catch (RuntimeException e) {
                    Log.e("ClaimsAddPhotosActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void saveAndDisplayImage(final byte[] bytes) {
        // Runs the parent's save on a background thread and returns at once; the same byte array
        // reference is handed over and failures are only logged.
        BackgroundExecutor.execute( new Runnable() {
            public void run() {
                try {
                    ClaimsAddPhotosActivity_.super.saveAndDisplayImage(bytes);
                } catch (RuntimeException e) {
                    Log.e("ClaimsAddPhotosActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys here must match restoreSavedState exactly.
        savedInstanceState.putInt("mFrontCameraId", mFrontCameraId);
        savedInstanceState.putSerializable("mCameraFlashState", mCameraFlashState);
        savedInstanceState.putInt("mCurrentCamera", mCurrentCamera);
        savedInstanceState.putInt("BOUNDARY_MARGINS", BOUNDARY_MARGINS);
        // Stored as a Serializable; restoreSavedState casts it back to ArrayList<Uri> without a
        // check.
        savedInstanceState.putSerializable("mImageSavedLocations", mImageSavedLocations);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // A null bundle keeps the field defaults and the list from the intent.
        if (savedInstanceState!= null) {
            mFrontCameraId = savedInstanceState.getInt("mFrontCameraId");
            mCameraFlashState = ((CameraFlashState) savedInstanceState.getSerializable("mCameraFlashState"));
            mCurrentCamera = savedInstanceState.getInt("mCurrentCamera");
            BOUNDARY_MARGINS = savedInstanceState.getInt("BOUNDARY_MARGINS");
            mImageSavedLocations = ((ArrayList<Uri>) savedInstanceState.getSerializable("mImageSavedLocations"));
        }
    }

    /**
     * Builds an explicit intent for this activity; the list given to mImageSavedLocations is read
     * back by releaseCamera under the same key.
     */
    public static class IntentBuilder_ {
        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, ClaimsAddPhotosActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public IntentBuilder_ mImageSavedLocations(ArrayList<Uri> mImageSavedLocations) {
            intent.putExtra("mImageSavedLocations", mImageSavedLocations);
            return this;
        }

    }

}
