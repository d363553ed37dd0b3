/*
 * Base activity that takes a photo with the android.hardware.Camera API, full screen and in
 * portrait. onResume checks permissions and then opens the current camera through startPreview,
 * which builds the preview view, the optional boundary overlay and the list of supported flash
 * modes. onPause releases the camera again. captureClicked auto-focuses when the focus mode is
 * auto, applies the chosen flash mode and hands the JPEG bytes to the subclass's handleData. A
 * RotationListener keeps the picture rotation in step with the device orientation while no capture
 * is running, and captureInProgress blocks repeated captures until the picture callback arrives.
 */
package com.ralratra.android.activity.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BaseNoActionBarActivity;
import com.ralratra.android.view.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraActivity extends BaseNoActionBarActivity {

    /**
     * Static, so the one automatic retry after a preview failure is used once per process, not
     * once per activity.
     */
    private static boolean fallbackTried = false;

    /**
     * Id of the open camera; 0 equals CAMERA_FACING_BACK, the value swapCameras compares against.
     */
    protected int mCurrentCamera = 0;
    /**
     * Stays -1 when no front camera exists; that hides the swap button and makes swapCameras do
     * nothing.
     */
    protected int mFrontCameraId = -1;

    private RotationListener rotationListener;
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * True from takePicture until the picture callback; while true it blocks further captures and
     * rotation updates, and onResume clears it.
     */
    private boolean captureInProgress=false;

    private View boundaryView;
    protected int BOUNDARY_MARGINS;
    protected TextView mFlashButton;
    protected ImageView mCameraSwapButton;
    protected FrameLayout mCameraPreviewFrame;
    protected CameraFlashState mCameraFlashState;
    /**
     * Flash states the open camera supports, which setNextFlash uses as a rotating queue.
     */
    private List<CameraFlashState> flashStates;

    protected static int getFrontCameraId() {
        int front_cam_id = -1;
        // Camera enumeration needs API level 9; on older devices the result stays -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, ci);
                // The first front-facing camera wins; for example, with ids 0 back, 1 front and 2
                // front, this returns 1.
                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    front_cam_id = i;
                    break;
                }
            }
        }
        return front_cam_id;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rotationListener = new RotationListener(this);
        mFrontCameraId = getFrontCameraId();
        BOUNDARY_MARGINS = getResources().getDimensionPixelSize(R.dimen.camera_corner_margin);
    }

    protected abstract boolean shouldShowBoundary();

    @Override
    protected void onPause() {
        super.onPause();
        rotationListener.disable();
        // Releasing here means the camera is not held while the activity is in the background.
        releaseCamera();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a flag that stays set if the activity paused between takePicture and its
        // callback.
        captureInProgress = false;
        rotationListener.enable();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only one permission is requested per resume, always with request code 4; the preview
        // starts on a later resume, once the checks pass.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    4);}
        else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4);}
        else{
            startPreview(mCurrentCamera);}
    }

    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mCameraPreviewFrame);
    }

    protected void setUpCamera(){
        if(mFrontCameraId == -1)
            mCameraSwapButton.setVisibility(View.GONE);
        else
            mCameraSwapButton.setVisibility(View.VISIBLE);
    }

    protected void swapCameras() {
        // Switches between the front camera and id 0; for example, with mFrontCameraId 1, camera 0
        // opens 1 and camera 1 opens 0.
        if (mFrontCameraId != -1)
            startPreview(mCurrentCamera == Camera.CameraInfo.CAMERA_FACING_BACK ? mFrontCameraId : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    protected void cancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void captureClicked(){
        if(!captureInProgress){
            // Reopens the camera if it was released; if opening still fails, startPreview has
            // already shown the error dialog and nothing is captured.
            if (camera == null)
                startPreview(mCurrentCamera);
            if (camera == null)
                return;
            // With auto focus the shot waits until focusing ends, and is taken whether or not
            // focusing succeeded.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            } else {
                takePicture();
            }
        }
    }

    /**
     * Rotates the queue: the head becomes the current state and moves to the tail, so [AUTO, OFF,
     * ON] gives AUTO, then OFF, then ON, then AUTO again. A null or empty list hides the button
     * and clears the state, so no flash mode is set at capture.
     */
    protected void setNextFlash(){

        if(flashStates == null || flashStates.isEmpty()) {
            mCameraFlashState = null;
            mFlashButton.setVisibility(View.GONE);
        } else {
            mFlashButton.setVisibility(View.VISIBLE);
            mCameraFlashState = flashStates.remove(0);
            flashStates.add(mCameraFlashState);
            mFlashButton.setText(mCameraFlashState.getTextRes());
        }
    }

    protected abstract void handleData(byte[] data);

    /**
     * Writes the bytes to the file at the uri's path, so only a file uri names a real file; any
     * IOException is printed and false is returned.
     */
    protected boolean saveImage(@NonNull Uri uri, byte[] data){
        boolean success = false;
        File pictureFile = new File(uri.getPath());

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The finally block closes the stream even when the write throws.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    private void takePicture(){
        // Checked again because the auto-focus callback can arrive after captureClicked has
        // returned.
        if(!captureInProgress){
            captureInProgress = true;
            // The flash mode is applied to the camera only now, just before capture, not when the
            // button is toggled.
            if(mCameraFlashState != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(mCameraFlashState.getCameraFlashMode());
                camera.setParameters(parameters);
            }
            camera.takePicture(null,null, null, new PictureTakenCallback());
        }
    }

    private void startPreview(int camera_id){
        // The previous camera is released before a new id is opened, because an open camera must
        // be released before it can be opened again.
        releaseCamera();
        camera = openCamera(camera_id);
        if (camera == null){
            // Passing true makes dismissing the error dialog finish the activity.
            showCameraError(true);
        }
        else {
            // Clears any preview callbacks left on the camera object before a new preview view is
            // attached.
            camera.setOneShotPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.setOneShotPreviewCallback(null);
            camera.setPreviewCallback(null);

            // sets next flash mode and shows toggle button if current camera supports more than one flash setting.
            flashStates = CameraFlashState.validStatesForConfiguration(camera.getParameters());
            setNextFlash();

            // Shows the preview in portrait orientation.
            camera.setDisplayOrientation(90);

            // remove old views
            mCameraPreviewFrame.removeAllViews();
            cameraPreview = new CameraPreview(this, camera);
            mCameraPreviewFrame.addView(cameraPreview);

            if(shouldShowBoundary()){
                // The boundary view is built once and reused; removeAllViews above has already
                // detached it, so adding it again does not fail because it still has a parent.
                if(boundaryView == null){
                    boundaryView = new View(this);
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Insets the corner overlay from each edge by the camera_corner_margin
                    // dimension in pixels.
                    layoutParams.setMargins(BOUNDARY_MARGINS, BOUNDARY_MARGINS, BOUNDARY_MARGINS, BOUNDARY_MARGINS);
                    boundaryView.setLayoutParams(layoutParams);
                    boundaryView.setBackgroundResource(R.drawable.img_green_corners);
                }

                mCameraPreviewFrame.addView(boundaryView);
            }

            // Recorded before the preview is attached, so a failure below and the fallback swap
            // act on the id that was just opened.
            mCurrentCamera = camera_id;

            try {
                // On a RuntimeException the error is shown without finishing and, once per
                // process, the other camera is tried; for example, a failure on the front camera
                // falls back to id 0.
                cameraPreview.swapCamera(camera);

            }catch(RuntimeException e){
                showCameraError(false);

                if(!fallbackTried){
                    fallbackTried = true;
                    swapCameras();
                }
            }
        }

    }

    private void releaseCamera()
    {
        // The preview view and its surface callback are detached before the camera is stopped and
        // released; when no camera is open nothing happens.
        if(camera != null){
            if(cameraPreview != null){
                mCameraPreviewFrame.removeView(cameraPreview);
                cameraPreview.getHolder().removeCallback(cameraPreview);
                cameraPreview = null;
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Camera openCamera(int i){
        Camera c = null;
        releaseCamera();
        try{
            c = Camera.open(i); // attempt to get a Camera instance
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }

    private void showCameraError(boolean cancelOnRetry) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.camera_error_title);
        dialogBuilder.setMessage(R.string.camera_error_message);
        dialogBuilder.setPositiveButton(R.string.ok, null);
        AlertDialog errorDialog = dialogBuilder.show();

        // Only a failure to open finishes the activity on dismiss; a preview failure leaves it
        // open for the fallback camera.
        if(cancelOnRetry)
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 4 is the one onResume uses; an empty or denied result finishes the activity,
            // while after a grant the next onResume checks again and starts the preview.
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    finish();

                }
                return;
            }

        }
    }

    private class RotationListener extends OrientationEventListener {
        public RotationListener (Context context)
        {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Reported when the device lies flat and no orientation can be found, so the current
            // rotation is kept.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            if (camera != null && !captureInProgress) {
                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(mCurrentCamera, info);
                // Rounds to the nearest multiple of 90 with integer division: 44 gives 0, 45 gives
                // 90 and 350 gives 360.
                orientation = (orientation + 45) / 90 * 90;
                int rotation = 0;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front camera is mirrored, so the device angle is subtracted; sensor 270
                    // and device 90 give (270 - 90 + 360) % 360 = 180.
                    rotation = (info.orientation - orientation + 360) % 360;
                } else {  // back-facing camera
                    // Sensor 90 and device 360 give (90 + 360) % 360 = 90.
                    rotation = (info.orientation + orientation) % 360;
                }
                Camera.Parameters parameters = camera.getParameters();
                // Sets the rotation for the captured picture only; the preview stays fixed at 90
                // degrees.
                parameters.setRotation(rotation);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The order of declaration is the order in which supported flash states cycle.
     */
    protected enum CameraFlashState {
        AUTO (R.string.camera_auto_flash, Camera.Parameters.FLASH_MODE_AUTO),
        OFF  (R.string.camera_flash_off,  Camera.Parameters.FLASH_MODE_OFF),
        ON   (R.string.camera_flash_on,   Camera.Parameters.FLASH_MODE_ON);

        public int getTextRes() {
            return textResId;
        }

        private int textResId;

        public String getCameraFlashMode() {
            return cameraFlashMode;
        }

        private String cameraFlashMode;

        CameraFlashState(int textRes, String flashMode) {
            this.textResId = textRes;
            this.cameraFlashMode = flashMode;
        }

        /**
         * Keeps only the modes the camera reports; when getSupportedFlashModes returns null, the
         * result is an empty list, which hides the flash button.
         */
        public static List<CameraFlashState> validStatesForConfiguration(Camera.Parameters parameters) {
            List<CameraFlashState> flashStates = new ArrayList<>();

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();

            if(supportedFlashModes != null) {
                for (CameraFlashState state : CameraFlashState.values()) {
                    if (supportedFlashModes.contains(state.cameraFlashMode))
                        flashStates.add(state);
                }
            }

            return flashStates;
        }
    }

    private class PictureTakenCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared before handleData, so the subclass can start another capture from inside it.
            captureInProgress = false;
            handleData(data);
        }
    }
}
