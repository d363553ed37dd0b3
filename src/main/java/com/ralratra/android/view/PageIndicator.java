/*
 * Draws a centred horizontal row of ImageView dots, one per page, where the dot for the current
 * page shows the selected drawable and every other dot shows the unselected one. Only the
 * attribute constructor reads the XML values, sets orientation and gravity, works out the dot
 * margins and builds the dots. The plain-context constructor does none of this, so the drawables
 * and dotLayoutParams stay null there. setNumPages rebuilds every dot from scratch, while
 * setCurrentPage only swaps drawables on the dots that already exist.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralratra.android.R;

import java.util.ArrayList;

/**
 * A horizontal row of dots, one per page, with the current page's dot highlighted.
 */
public class PageIndicator extends LinearLayout {

	/**
	 * Dots in page order, so index i shows page i + 1. rebuildDots replaces the whole list.
	 */
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();

	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;

	private LayoutParams dotLayoutParams;

	private int numPages = 1;
	/**
	 * Counts from 1, because rebuildDots highlights index currentPage - 1. The default of 1
	 * therefore highlights the first dot.
	 */
	private int currentPage = 1;
	/**
	 * Margin on each side of a dot, as a fraction of the selected drawable's intrinsic width.
	 */
	private float marginRatio = 0.75f;

	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
	}
	
	public PageIndicator(Context context)
	{
		super(context);
	}

	private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_PageIndicator);

		// Values are read by index into the styleable array: 0 selected, 1 unselected, 2 page
		// count, 3 current page (from 1), 4 margin ratio. An absent value keeps the field default.
		selectedDrawable = a.getDrawable(0);
		unselectedDrawable = a.getDrawable(1);
		numPages = a.getInt(2, numPages);
		currentPage = a.getInt(3, currentPage);
		marginRatio = a.getFloat(4, marginRatio);


		a.recycle();

	    this.setOrientation(HORIZONTAL);
	    this.setGravity(Gravity.CENTER);

	    // The selected drawable must be set in XML, since its width sizes the margins of every
	    // dot.
	    int dotWidth = selectedDrawable.getIntrinsicWidth();

	    dotLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example: a 16px dot with ratio 0.75 gets 12px on the left and 12px on the right, so
        // neighbours sit 24px apart. The cast truncates fractions.
        dotLayoutParams.setMargins((int)(dotWidth * marginRatio), 0, (int)(dotWidth * marginRatio), 0);

        rebuildDots();
	}

	private void rebuildDots()
	{
		// Old dots are removed first so a rebuild never leaves stale children beside the new ones.
		this.removeAllViews();

		dots = new ArrayList<ImageView>(numPages);

		// A page count of zero or less builds no dots.
		for(int i = 0; i < numPages; i++) {
			Drawable image;
			if(i == currentPage -1)
				image = selectedDrawable;
			else
				image = unselectedDrawable;

			ImageView dot = new ImageView(getContext());
			dot.setLayoutParams(dotLayoutParams);
			dot.setImageDrawable(image);

			dots.add(dot);
			this.addView(dot);
		}
	}

	/**
	 * 
	 * @param pages
	 * Set the number of pages we are displaying
	 */
	public void setNumPages(int pages)
	{
		numPages = pages;
		rebuildDots();
	}


	public int getNumPages() {
		return numPages;
	}
	
	/**
	 * The argument is compared straight to the list index, so it counts from 0. The currentPage
	 * field stores it counting from 1.
	 */
	public void setCurrentPage(int currentpage)
	{
		// Converts the 0-based argument to the 1-based field so a later rebuildDots highlights the
		// same dot. For example, setCurrentPage(2) stores 3 and selects the third dot.
		currentPage = currentpage + 1;
		// Only the existing dots are updated. An argument outside 0..size-1 leaves every dot
		// unselected.
		for(int i = 0; i < dots.size(); i++) {
			ImageView v = dots.get(i);
			if(i == currentpage) {
				v.setImageDrawable(selectedDrawable);
			} else {
				v.setImageDrawable(unselectedDrawable);
			}
		}
	}

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // On API level 14 and below, the visibility is also pushed to each dot individually.
        if(Build.VERSION.SDK_INT <= 14) {
            for (ImageView dot : dots)
                dot.setVisibility(visibility);
        }
    }
}
