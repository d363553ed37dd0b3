/*
 * Gives FeedItemImageActivity its layout and view wiring. onCreate first runs the superclass,
 * which reads the image URL, and then sets the image layout. Each setContentView overload then
 * binds the ImageView, attaches a click listener that calls imageClicked, and calls setup.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class FeedItemImageActivity_ extends FeedItemImageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, because setContentView triggers bindViews and
        // setup, and setup loads the URL read there.
        setContentView(R.layout.activity_feed_item_image);
    }

    private void initExtras(Bundle savedInstanceState) {

    }

    private void bindViews() {
        mImageView = ((ImageView) findViewById(R.id.i_image));
        // The view is looked up again so the click listener can be attached. The null check skips
        // the listener when the layout has no view with this ID.
        View view_i_image = findViewById(R.id.i_image);
        if (view_i_image!= null) {
            view_i_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imageClicked();
                }

            });
        }
        // setup runs last so that mImageView is already assigned when the image load starts.
        setup();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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
        // Below platform level 5 the back key is not routed to onBackPressed, so the first
        // non-repeated press is forwarded. The key event still goes on to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
         onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
