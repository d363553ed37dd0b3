/*
 * Base for a counter control: a number text between minus and plus button views, with a footer
 * text below. The widget stores an int value and formats it into the number view, but a click
 * never changes the value itself; it only forwards the click to the single registered
 * PlusMinusListener. The view fields are not assigned here. A subclass must bind them and then
 * call setUpViews to apply the text sizes read from XML. Every setter that touches a view needs
 * that binding done first.
 */
package com.ralratra.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;

/**
 * A view that contains two buttons and a value string.
 * Minus button -> Value string -> Plus button
 */
public class PlusMinusWidget extends LinearLayout {

    /**
     * Each callback receives the widget, so one listener can serve several widgets.
     */
    public static interface PlusMinusListener {
        public void plusClicked(PlusMinusWidget widget);
        public void minusClicked(PlusMinusWidget widget);
    }

    protected TextView mFooter;
    protected TextView mNumber;
    protected View mMinusButton;
    protected View mPlusButton;

    private int value;
    private PlusMinusListener listener;
    /**
     * Taken as pixels, because setUpViews applies it with COMPLEX_UNIT_PX. A text size attribute
     * overrides it.
     */
    private int numberTextSize = 60;
    /**
     * Null until setNumberFormat is called. While it is null, setValue stores the value but leaves
     * the number text unchanged.
     */
    private String numberFormat;
    private int footerTextSize = 15;

    public PlusMinusWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlusMinusWidget(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        readAttributes(attrs);
    }

    public PlusMinusWidget(Context context)
    {
        super(context);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_ralratra_android_view_PlusMinusWidget);

        // getDimensionPixelSize converts the XML dimension (for example sp) into whole pixels.
        // Index 0 is the number size and index 1 the footer size.
        numberTextSize = a.getDimensionPixelSize(0, numberTextSize);
        footerTextSize = a.getDimensionPixelSize(1, footerTextSize);

        a.recycle();
    }

    protected void setUpViews() {
        // Pixel units are needed because the sizes are already converted. The plain
        // setTextSize(float) would read them as sp and scale them a second time.
        mNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
        mFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerTextSize);
    }

    /**
     * Tell the view who it talks to.
     * @param l The listener our buttons click.
     */
    public void setListener(PlusMinusListener l) {
        listener = l;
    }

    public void setNumberFormat(String numberFormat)
    {
        this.numberFormat = numberFormat;
    }

    public int getValue() {
        return value;
    }

    /**
     * The format must fit an int: "%d" with 5 shows "5", while a conversion such as "%f" makes
     * String.format throw.
     */
    public void setValue(int value) {
        this.value = value;
        if (numberFormat != null) {
            mNumber.setText(String.format(numberFormat, this.value));
        }
    }

    /**
     * Set the footer text from a string resource.
     * @param resId The resource.
     */
    public void setFooterText(int resId) {
        mFooter.setText(resId);
    }

    public void setFooterText(String text) {
        mFooter.setText(text);
    }

    public void setEditable(boolean editable) {
        if (editable) {
            mPlusButton.setVisibility(View.VISIBLE);
            mMinusButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the buttons' space, so the number does not shift
            // when editing is turned off.
            mPlusButton.setVisibility(View.INVISIBLE);
            mMinusButton.setVisibility(View.INVISIBLE);
        }
    }

    //
    // Subclasses are responsible for rigging these up.
    //
    protected void plusClicked() {
        // Does nothing when no listener is registered. The same holds for minusClicked.
        if(listener != null)
            listener.plusClicked(this);
    }

    protected void minusClicked() {
        if(listener != null)
            listener.minusClicked(this);
    }
}
