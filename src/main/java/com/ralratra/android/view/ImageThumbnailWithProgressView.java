/*
 * Thumbnail with a progress spinner. loadImage hands the URI, the ImageView and the shared
 * rectangle options to the ImageLoader singleton, with this view as the listener. The callbacks
 * show the spinner when loading starts and hide it when loading fails, completes or is cancelled.
 * mProgress and mImage are set by the subclass, so instances should come from build.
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

public class ImageThumbnailWithProgressView extends RelativeLayout implements ImageLoadingListener {

    protected ProgressBar mProgress;
    protected ImageView mImage;

    public static ImageThumbnailWithProgressView build(Context context) {
        return ImageThumbnailWithProgressView_.build(context);
    }

    public ImageThumbnailWithProgressView(Context context) {
        super(context);
    }

    public void loadImage(String imageUri) {
        ImageLoader.getInstance().displayImage(imageUri, mImage, Pact.sRectangleLoadingOptions, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
