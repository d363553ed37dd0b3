/*
 * A concrete BaseStepper that wires the minus and plus views of its layout when inflation
 * finishes. Their taps call fireMinusPressed and firePlusPressed, which pass them on to the
 * stepper's listener if one is set. The inflated flag keeps the listeners from being attached
 * twice.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralratra.android.R;

public final class BaseStepper_
    extends BaseStepper
{

    private boolean inflated = false;
    private Context context;

    /**
     * The framework calls onFinishInflate only after XML inflation, so a stepper built this way
     * gets no tap listeners unless that method is called.
     */
    public BaseStepper_(Context context, BaseStepper.Listener listener) {
        super(context, listener);
        init();
    }

    public BaseStepper_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseStepper_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
        if (context instanceof Activity) {
        }
    }

    private void bindButtons() {
        {
            View view = findViewById(R.id.minus_divider);
            // A view missing from the layout is skipped, so a layout without one of the two
            // buttons still works for the other.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        fireMinusPressed();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.plus_divider);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        firePlusPressed();
                    }

                });
            }
        }
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            bindButtons();
        }
        super.onFinishInflate();
    }

}
