/*
 * Builds a GenericFeedItemView that inflates its own layout and looks up its child fields by id.
 * build constructs the view and calls onFinishInflate directly. That call inflates the layout
 * once, binds the fields and then runs the base onFinishInflate.
 */
package com.ralratra.android.view.feed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.droidvalidate.R;

public final class GenericFeedItemView_ extends GenericFeedItemView {
    private Context appContext;
    /**
     * Ensures the layout is inflated and the fields bound only once, even if onFinishInflate is
     * called again.
     */
    private boolean inflated = false;

    public GenericFeedItemView_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        this.appContext = getContext();
        if (appContext instanceof Activity) {
            Activity activity = (Activity) appContext;
        }
    }

    /**
     * Assigns every child field buildView reads. It must run after inflation, since findViewById
     * only searches children already added.
     */
    private void bindViews() {
        mTitle = (TextView) findViewById(2131296381);
        mImageWrapper = findViewById(2131296374);
        mColor = (TextView) findViewById(2131296366);
        mProfilePicture = (ImageView) findViewById(2131296379);
        mTimestamp = (TextView) findViewById(2131296380);
        mImage = (ImageView) findViewById(2131296389);
        mMessageWithImage = (TextView) findViewById(2131296390);
        mPrivacy = (TextView) findViewById(R.id.feed_item_privacy);
        mName = (TextView) findViewById(2131296377);
        mMessageWithoutImage = (TextView) findViewById(2131296376);

    }

    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), 2130903142, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * Creating the view through build is what fills the fields; a view made with the constructor
     * alone keeps them null.
     */
    public static GenericFeedItemView build(Context context) {
        GenericFeedItemView_ view = new GenericFeedItemView_(context);
        view.onFinishInflate();
        return view;
    }
}
