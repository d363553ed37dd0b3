/*
 * Subclass that fills in the thumbnail's children. build constructs it and calls onFinishInflate,
 * which inflates the thumbnail layout into this view and binds mProgress and mImage by id.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralratra.android.R;

public final class ImageThumbnailWithProgressView_
    extends ImageThumbnailWithProgressView
{

    private Context context;
    private boolean inflated = false;

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    private void bindViews() {
        // Runs only after inflate, because these ids exist only once the layout's children are
        // inside this view.
        mProgress = ((ProgressBar) findViewById(R.id.progress));
        mImage = ((ImageView) findViewById(R.id.image));
    }

    public ImageThumbnailWithProgressView_(Context context) {
        super(context);
        initContext();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from adding the layout's children twice.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.image_thumbnail_progress_layout, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static ImageThumbnailWithProgressView build(Context context) {
        ImageThumbnailWithProgressView_ view = new ImageThumbnailWithProgressView_(context);
        view.onFinishInflate();
        return view;
    }

}
