package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView subclass that can modify it's ideal size by applying a certain ratio
 * based on the intrinsic image size.
 */
public class ResizingImageView extends ImageView {

	/**
	 * -1 means no override: the drawable's own width/height ratio is used.
	 */
	private float desiredRatio = -1f;
	
	public ResizingImageView(Context context)
	{
		super(context);
	}
	
	public ResizingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Set's the desired w/h ratio of the view (in one dimension) based on the
	 * intrinsic image size. This is useful in case you need a certain layout
	 * size.
	 * @param ratio
	 */
	public void setDesiredRatio(float ratio) 
	{
		desiredRatio = ratio;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(getDrawable() == null)
			return;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int intrinsicWidth = getDrawable().getIntrinsicWidth();
		int intrinsicHeight = getDrawable().getIntrinsicHeight();

		// Ensure that we don't divide by 0
		if(intrinsicWidth <= 0)
			intrinsicWidth = 1;

		if(intrinsicHeight <= 0)
			intrinsicHeight = 1;

		float ratio = (float)intrinsicWidth / (float)intrinsicHeight;
		if(desiredRatio != -1) {
			// Use the override instead
			ratio = desiredRatio;
		}

		// Only a dimension not fixed EXACTLY by the parent is recalculated.
		boolean restrictWidth = (widthMode != MeasureSpec.EXACTLY);
		boolean restrictHeight = (heightMode != MeasureSpec.EXACTLY);
		
		int newWidth, newHeight;

		// Get the proposed padding
		int padding_left = this.getPaddingLeft();
		int padding_right = this.getPaddingRight();
		int padding_top = this.getPaddingTop();
		int padding_bottom = this.getPaddingBottom();

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		// Example: height 200, top and bottom padding 10 each, ratio 1.5, no side padding. Width =
		// (200 - 20) * 1.5 = 270.
		if(restrictWidth && !restrictHeight) {
			// Use maximum height
			newHeight = height;

			// Fit the image to the width given
			newWidth = (int) ((newHeight - padding_top - padding_bottom) * ratio) + padding_left + padding_right;
		}
		else if(restrictHeight && !restrictWidth) {
			// Use maximum width
			newWidth = width;
			
			// Fit the image to the height given
			newHeight = (int) ((newWidth  - padding_left - padding_right) / ratio) + padding_top
					+ padding_bottom;
			
		} else {
			// Already fitting correctly!
			return;
		}

		setMeasuredDimension(newWidth, newHeight);
	}
}
