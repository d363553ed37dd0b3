/*
 * Base for a button laid out as a RelativeLayout with a text label, a drawable to the right of the
 * text and a progress spinner. The attribute constructors read the label, image resource and
 * background colour from XML, and the background is applied at once. The child views are assigned
 * by a subclass, which then calls setUp to show the stored label and image. setProgressVisibility
 * toggles the spinner without touching the text.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.R;

/**
 * Button with a text label, an image to the right of the text and a progress indicator.
 */
public class ProgressButton extends RelativeLayout {

    protected TextView mTextView;
    protected ProgressBar mProgressView;

    private String text;
    private int imageResId;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_ProgressButton);

        text = a.getString(0);
        // The default is 0 when no image is given, and setCompoundDrawablesWithIntrinsicBounds
        // treats 0 as no drawable.
        imageResId = a.getResourceId(1, 0);
        // The background falls back to gray_8 when no colour attribute is set.
        int color = a.getColor(2, getResources().getColor(R.color.gray_8));
        setBackgroundColor(color);

        a.recycle();
    }

    protected void setUp() {
        mTextView.setText(text);
        // The arguments are left, top, right and bottom, so only the right drawable is set and the
        // others are cleared.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResId, 0);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setImage(int resId) {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setProgressVisibility(int visibility) {
        mProgressView.setVisibility(visibility);
    }
}
