/*
 * Shows one feed image full screen, with the URL taken from the start intent. Once the subclass
 * has bound mImageView it calls setup, which hides the action bar and loads the image at high
 * quality. Tapping the image calls imageClicked, which closes the screen.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.util.ImageUtils;

public class FeedItemImageActivity extends BasePactActivity {

    protected static final String EXTRA_IMAGE_URL = "com.ralratra.android.activity.FeedItemImageActivity.EXTRA_IMAGE_URL";

    private String imageUrl;

    protected ImageView mImageView;

    public static Intent obtainStartIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, FeedItemImageActivity_.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup needs this value. It is set in time because the subclass sets its content only
        // after this onCreate returns.
        imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
    }

    protected void setup() {
        getSupportActionBar().hide();
        ImageUtils.loadImageWithFallback(imageUrl, ImageUtils.ImageQuality.HIGH, mImageView);
    }

    protected void imageClicked() {
        finish();
    }

}
