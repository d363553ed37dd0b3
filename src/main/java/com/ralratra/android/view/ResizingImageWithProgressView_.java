/*
 * Subclass that inflates the resizing_image_with_progress layout into itself and binds mProgress
 * and mImage by id. Only the code constructor exists, so build calls onFinishInflate by hand to
 * run the inflation. The inflated flag turns any later call into a no-op for inflation.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.ralratra.android.R;

public final class ResizingImageWithProgressView_ extends ResizingImageWithProgressView {


    private Context context;
    private boolean inflated = false;

    public ResizingImageWithProgressView_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity _activity = ((Activity) context);
        }
    }

    private void bindViews() {
        mProgress = ((ProgressBar) findViewById(R.id.progress));
        mImage = ((ResizingImageView) findViewById(R.id.image));
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // The layout is inflated into this view before bindViews looks up its children.
            inflate(getContext(), R.layout.resizing_image_with_progress, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * Generated builder for views. Don't delete.
     */
    public static ResizingImageWithProgressView build(Context context) {
        // The framework calls onFinishInflate only for views inflated from XML, so a view made in
        // code has to trigger it here.
        ResizingImageWithProgressView_ _instance = new ResizingImageWithProgressView_(context);
        _instance.onFinishInflate();
        return _instance;
    }

}
