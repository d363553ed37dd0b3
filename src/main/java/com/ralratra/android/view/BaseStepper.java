package com.ralratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.R;

/**
 * generic widget you can use to increment a value with a text view in the middle
 */
public class BaseStepper
        extends RelativeLayout {

    private Listener listener;

    public interface Listener {

        /**
         * Called to reset the view to it's initial value
         */
        void reset(BaseStepper stepper);

        /**
         * Called when the plus button is pressed on the stepper
         *
         * @return true or false if value was incremented
         */
        boolean onPlusButtonPressed(BaseStepper stepper);

        /**
         * Called when the minus button is pressed on the stepper
         *
         * @return true or false if value was decremented
         */
        boolean onMinusButtonPressed(BaseStepper stepper);
    }

    public BaseStepper(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Constructors taking attributes leave the listener null until setListener is called.
     */
    public BaseStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStepper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requires a child view with id display_text.
     */
    public void setText(String text) {
        TextView tv = (TextView) findViewById(R.id.display_text);
        tv.setText(text);
    }

    /**
     * @return the text currently being shown in the display
     */
    public String getText() {
        TextView display = (TextView) findViewById(R.id.display_text);
        return display.getText().toString();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        if (listener != null) {
            listener.reset(this);
        }
    }

    /**
     * Fires the plus press the given number of times, and zero or a negative count does nothing.
     * Each press reaches the listener whether or not the last one incremented.
     */
    public void rollPlusButton(int times){
        for(int i = 0; i < times; i++){
            firePlusPressed();
        }
    }

    /**
     * The listener's return value is ignored. With no listener set, the press does nothing.
     */
    void firePlusPressed() {

        if (listener != null) {
            listener.onPlusButtonPressed(this);
        }
    }

    void fireMinusPressed() {

        if (listener != null) {
            listener.onMinusButtonPressed(this);
        }
    }
}
