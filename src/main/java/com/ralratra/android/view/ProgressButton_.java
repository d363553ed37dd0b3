/*
 * Concrete button that, on its first onFinishInflate, inflates the progress_button layout into
 * itself and binds the text and progress views by id. It then calls setUp so the label and image
 * read from XML appear. The inflated flag prevents a second inflation.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralratra.android.R;

public final class ProgressButton_ extends ProgressButton {


    private Context context;
    private boolean inflated = false;

    public ProgressButton_(Context context) {
        super(context);
        initContext();
    }

    public ProgressButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public ProgressButton_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity _activity = ((Activity) context);
        }
    }

    private void bindViews() {
        mTextView = ((TextView) findViewById(R.id.text));
        mProgressView = ((ProgressBar) findViewById(R.id.progress));
        // setUp dereferences mTextView, so it must run after the lookup above.
        setUp();
    }

    @Override
    public void onFinishInflate() {
        // A one-time guard, so repeated onFinishInflate calls never inflate the layout again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.progress_button, this);
            bindViews();
        }
        super.onFinishInflate();
    }

}
