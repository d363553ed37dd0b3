/*
 * Builds one tutorial page with a title, a resizing image, body text, a swipe hint and a finish
 * button, all inflated from tutorial_page. Every constructor inflates and binds the children. The
 * attribute constructors then apply the XML values, so a view made in code shows the layout's own
 * defaults. The title and body text collapse when their attributes are absent, and the swipe hint
 * and button show only when their boolean attributes are true.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.util.ViewUtils;

public class TutorialPageView extends RelativeLayout {

    protected TextView mTitle;
    protected ResizingImageView mImage;
    protected TextView mText;
    protected TextView mSwipeText;
    protected Button mFinishButton;

    public TutorialPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initViews must run first, because readAttributes sets text and visibility on the bound
        // children.
        initViews(context);
        readAttributes(attrs);
    }

    public TutorialPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews(context);
        readAttributes(attrs);
    }

    public TutorialPageView(Context context) {
        super(context);
        
        initViews(context);
    }
    
    public TextView getTextView() {
    	return mText;
    }
    
    private void initViews(Context context) {
        // Passing this as the root adds the layout's children directly to this page.
        inflate(context, R.layout.tutorial_page, this);
        mTitle = (TextView) findViewById(R.id.title);
        mImage = (ResizingImageView) findViewById(R.id.image);
        mText = (TextView) findViewById(R.id.text);
        mSwipeText = (TextView) findViewById(R.id.swipe_right_text);
        mFinishButton = (Button) findViewById(R.id.workout_button);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_TutorialPageView);

        // Index order in the styleable array: 0 swipe hint, 1 finish button, 2 title, 3 image, 4
        // content description, 5 style resource.
        String titleText = a.getString(2);
        int imageResId = a.getResourceId(3, 0);
        String imageContentDescription = a.getString(4);
        // A value of -1 marks that no style resource was given.
        int styleTag = a.getResourceId(5, -1);
        boolean showSwipeText = a.getBoolean(0, false);
        boolean showFinishButton = a.getBoolean(1, false);


        if (titleText != null) {
            mTitle.setText(titleText);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        mImage.setImageResource(imageResId);
        mImage.setContentDescription(imageContentDescription);

        // The image's content description doubles as the visible body text.
        if (imageContentDescription != null) {
            mText.setText(imageContentDescription);
            mText.setVisibility(View.VISIBLE);
        } else {
            mText.setVisibility(View.GONE);
        }

        if (styleTag != -1) {
            // When a style resource is given, ViewUtils sets mText again from the same description
            // with that style. It runs after the plain setText above, so its result is what the
            // page shows.
            ViewUtils.setTextWithStyleSubstrings(getContext(), mText, imageContentDescription, styleTag, imageContentDescription);
        }

        if (showSwipeText) {
            mSwipeText.setVisibility(View.VISIBLE);
        } else {
            mSwipeText.setVisibility(View.GONE);
        }

        if (showFinishButton) {
            mFinishButton.setVisibility(View.VISIBLE);
        } else {
            mFinishButton.setVisibility(View.GONE);
        }



        // The array is recycled only after every value has been read.
        a.recycle();
    }
}
