/*
 * Pairs a ResizingImageView with a ProgressBar in a RelativeLayout and acts as the image loader's
 * listener for its own downloads. loadImage hands the URL to the shared Universal Image Loader
 * instance with the app's rectangle loading options. The spinner shows when loading starts and
 * hides on failure, completion or cancellation. Instances come from build, which returns the
 * subclass with its children bound; the plain constructor leaves mImage and mProgress null.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ralratra.android.Pact;

/**
 * Convenience wrapper around ResizingImageView to show an ImageLoader download progress spinner.
 */
public class ResizingImageWithProgressView extends RelativeLayout implements ImageLoadingListener {

    protected ResizingImageView mImage;
    protected ProgressBar mProgress;

    /**
     * Generated builder for views. Don't delete.
     */
    public static ResizingImageWithProgressView build(Context context) {
        // Delegates to the subclass so the layout is inflated and the fields are set before the
        // view is returned.
        return ResizingImageWithProgressView_.build(context);
    }

    public ResizingImageWithProgressView(Context context) {
        super(context);
    }

    public void setDesiredRatio(float ratio) {
        mImage.setDesiredRatio(ratio);
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setShowProgress(boolean showProgress) {
        // GONE removes the spinner from layout entirely rather than just hiding it.
        mProgress.setVisibility(showProgress ? VISIBLE : GONE);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        mImage.setScaleType(scaleType);
    }

    public void loadImage(String url) {
        // Passing this as the callback routes the four loading events below to this view's
        // spinner.
        ImageLoader.getInstance().displayImage(url, mImage, Pact.sRectangleLoadingOptions, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Every ending of a load hides the spinner, so it never stays visible after a failure or
        // cancellation.
        mProgress.setVisibility(GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mProgress.setVisibility(GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mProgress.setVisibility(GONE);
    }
}
