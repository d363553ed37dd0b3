/*
 * Camera activity that takes one photo and writes it to the uri passed in as an extra. On success
 * it returns that uri with RESULT_OK and the image-capture action; if the write fails, the
 * activity stays open.
 */
package com.ralratra.android.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class CameraSinglePhotoActivity extends BaseCameraActivity {

    @Extra
    protected Uri mUri;

    @Override
    protected boolean shouldShowBoundary() {
        return false;
    }

    /**
     * Builds the launch intent with the generated CameraSinglePhotoActivity_ builder, which puts
     * the uri into the mUri extra.
     */
    public static Intent obtainNewIntent(Context context, Uri uri) {
        CameraSinglePhotoActivity_.IntentBuilder_ builder_ = CameraSinglePhotoActivity_.intent(context);
        builder_.mUri(uri);
        return builder_.get();
    }

    @Override
    protected void handleData(byte[] data) {
        if(saveImage(mUri, data)){
            finishWithSuccess();
        }
    }

    protected void finishWithSuccess(){
        Intent returnIntent = new Intent();
        // The result carries the same uri the caller passed in, now pointing at the written image.
        returnIntent.setData(mUri);
        returnIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
