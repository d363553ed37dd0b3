package com.ralratra.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  private Camera camera;
  private SurfaceHolder holder;

  private Size previewSize;
  private List<Size> previewSizes;

  public CameraPreview(Context context, Camera camera) {
    super(context);
    this.camera = camera;

    // Tell the surface holder to expect callbacks
    holder = getHolder();
    holder.addCallback(this);
    // Push buffers are required for camera preview before Android 3.0. Later versions set the type
    // automatically and ignore this call.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /**
   * Switches to the new camera and restarts the preview on the existing surface, since
   * surfaceCreated covers only new surfaces. Only this method fills previewSizes, so no preview
   * size is chosen until it runs.
   */
  @SuppressLint("InlinedApi")
  public void swapCamera(Camera camera) {
    try {
      // Stop drawing to the old camera
      this.camera.stopPreview();
    } catch (Exception e) {
      // Ignore errors
    }

    this.camera = camera;

    // Turn on autofocus
    Parameters parameters = camera.getParameters();
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
        && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      // Set continuous picture autofocus on Android 4.0 and higher
      parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    } else if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
      // Set autofocus on older versions
      parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
    }
    camera.setParameters(parameters);

    previewSizes = parameters.getSupportedPreviewSizes();

    startPreview(holder);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Preview only brings up the camera if it is a new surface. See swapCamera for updates
    // to existing surfaces
    startPreview(holder);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // empty. Take care of releasing the Camera preview in your activity.
  }

  /**
   * Restarts the preview after a size or format change, returning early if the surface is gone.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // If your preview can change or rotate, take care of those events here.
    // Make sure to stop the preview before resizing or reformatting it.

    if (this.holder.getSurface() == null) {
      // preview surface does not exist
      return;
    }

    // stop preview before making changes
    try {
      camera.stopPreview();
    } catch (Exception e) {
      // ignore: tried to stop a non-existent preview
    }

    startPreview(this.holder);
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);

    // The preview size is chosen here and applied in onLayout.
    if (previewSizes != null) {
      previewSize = chooseOptimalSize(previewSizes, width, height);
    }
  }

  /**
   * Picks the size whose height is closest to h among those whose aspect ratio is within 0.05 of
   * w/h, or else the closest height regardless of ratio. For example, w=1280 and h=720 give a
   * target of 1.778, and 1280x720 (diff 0) beats 1920x1080 (diff 360). An empty list gives null.
   */
  private Size chooseOptimalSize(final List<Size> sizes, final int w, final int h) {
    final double ASPECT_TOLERANCE = 0.05;
    final double targetRatio = (double) w / h;
    if (sizes == null) return null;

    Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    // Try to find an size match aspect ratio and size
    for (Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
      if (Math.abs(size.height - h) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - h);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Size size : sizes) {
        if (Math.abs(size.height - h) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - h);
        }
      }
    }
    return optimalSize;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Parameters are reapplied only when the bounds changed. If the camera rejects them, it is
    // left as it was.
    if (changed) {
      try {
        Parameters parameters = camera.getParameters();
        if (previewSize != null) {
          parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        camera.setParameters(parameters);
      } catch (Exception e) {
        // Ignore exceptions
      }
    }
  }

  /**
   * Failures are printed and swallowed, so callers cannot tell whether the preview started.
   */
  private void startPreview(SurfaceHolder holder) {
    // The Surface has been created, now tell the camera where to draw the preview.
    try {
      camera.setPreviewDisplay(holder);
      camera.startPreview();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
