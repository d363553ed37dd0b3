/*
 * TextView that loads its typeface from an asset under fonts/. The constructor that takes a String
 * uses that file name directly. The XML constructors read the name from the first attribute of the
 * FontTextView styleable. The one-argument constructor keeps the default typeface.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralratra.android.R;

public class FontTextView extends TextView {
	
	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, String customFont) {
		super(context);
		String fontPath = "fonts/" + customFont;
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
		setTypeface(tf);
	}
	
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont(attrs);
	}
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont(attrs);
	}
	
	private void applyCustomFont(AttributeSet attrs) {
		// Skipped in the layout editor preview, where isInEditMode returns true and asset fonts
		// are not loaded.
		if (!isInEditMode()) {
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_FontTextView);
			String fontName = attributes.getString(0);
			String fontPath = "fonts/" + fontName;
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
			setTypeface(tf);
			// Given back to the platform once the font name has been read.
			attributes.recycle();
		}
	}
}
