/*
 * Camera activity variant that keeps taking photos and saves each one to a new file named from the
 * current time. Each saved uri is recorded, shown as the thumbnail preview and counted. The done
 * button, preview and count appear only while at least one photo exists. What review and done do
 * is left to subclasses through handleReview and handleDone.
 */
package com.ralratra.android.activity.camera;

import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.util.ImageUtils;

import java.util.ArrayList;

public abstract class CameraMutliPhotoActivity extends BaseCameraActivity {

    protected ImageButton mDoneButton;
    protected ImageView mLastImagePreview;
    protected TextView mImageCountDisplay;
    /**
     * Saved uris in capture order; the last entry is the one shown in the preview.
     */
    protected ArrayList<Uri> mImageSavedLocations = new ArrayList<>();

    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mLastImagePreview);
    }

    protected void setImageCount(){
        int imageCount = mImageSavedLocations.size();
        // For example, three saved photos show all three views with the count "3"; an empty list
        // hides all of them.
        if(imageCount > 0){
            mDoneButton.setVisibility(View.VISIBLE);
            mLastImagePreview.setVisibility(View.VISIBLE);
            mImageCountDisplay.setVisibility(View.VISIBLE);
            mImageCountDisplay.setText(String.valueOf(imageCount));
        }
        else {
            mDoneButton.setVisibility(View.GONE);
            mLastImagePreview.setVisibility(View.GONE);
            mImageCountDisplay.setVisibility(View.GONE);
        }
    }

    protected void displayImageIfExisting() {
        // Shows the newest saved photo, or hides the preview when nothing has been saved.
        if(mImageSavedLocations != null && !mImageSavedLocations.isEmpty())
            displayImage(mImageSavedLocations.get(mImageSavedLocations.size() - 1));
        else
            mLastImagePreview.setVisibility(View.GONE);

    }

    protected void lastImageClicked() {
        handleReview();
    }

    protected void doneClicked() {
        handleDone();
    }

    protected abstract void handleReview();

    @Override
    protected void handleData(byte[] data){
        saveAndDisplayImage(data);
    }

    protected void saveAndDisplayImage(byte[] data){
        Uri uri = ImageUtils.getOutputMediaFileUri(CameraMutliPhotoActivity.this, String.valueOf(System.currentTimeMillis()));
        // A failed save adds nothing, so the list holds only files that were written.
        if(saveImage(uri, data)){
            mImageSavedLocations.add(uri);
            displayImage(uri);
        }

    }

    protected void displayImage(Uri uri){
        mLastImagePreview.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(uri.toString(), mLastImagePreview);
        // The count is refreshed after each display, so it matches the list size.
        setImageCount();
    }

    protected abstract void handleDone();
}
