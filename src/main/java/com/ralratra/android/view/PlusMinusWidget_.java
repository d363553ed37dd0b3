/*
 * Concrete widget that, on its first onFinishInflate, inflates the plus-minus layout into itself
 * and binds the inherited view fields by id. It then wires the two button views' clicks to
 * plusClicked and minusClicked, and finally applies the text sizes through setUpViews. The
 * inflated flag keeps the layout from being added twice if onFinishInflate runs again.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.R;

public final class PlusMinusWidget_ extends PlusMinusWidget {


    private Context context;
    private boolean inflated = false;

    public PlusMinusWidget_(Context context) {
        super(context);
        initContext();
    }

    public PlusMinusWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }

    public PlusMinusWidget_(Context context, AttributeSet attrs, int defStyle) {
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
        mFooter = ((TextView) findViewById(R.id.footer));
        mNumber = ((TextView) findViewById(R.id.number));
        mMinusButton = findViewById(R.id.minus_button);
        mPlusButton = findViewById(R.id.plus_button);
        {
            View view = findViewById(R.id.plus_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        plusClicked();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.minus_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        minusClicked();
                    }
                });
            }
        }
        // Runs last because setUpViews dereferences mNumber and mFooter, which are only assigned
        // above.
        setUpViews();
    }

    @Override
    public void onFinishInflate() {
        // The guard makes inflation happen once even if the framework and code both call this
        // method.
        if (!inflated) {
            inflated = true;
            // Passing this as the root attaches the layout's children to the widget. This happens
            // before super.onFinishInflate so the children already exist then.
            inflate(getContext(), R.layout.myvokes_plusminus, this);
            bindViews();
        }
        super.onFinishInflate();
    }

}
