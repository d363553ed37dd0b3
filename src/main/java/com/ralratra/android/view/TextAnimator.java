/*
 * Runnable that cycles a TextView through an array of texts. Each run shows the next text and
 * reposts itself on the view 500 ms later, and the loop ends as soon as the validator returns
 * false. It starts when first posted or run.
 */
package com.ralratra.android.view;

import android.widget.TextView;

public class TextAnimator implements Runnable {
    private TextView textView;
    private int currentIndex = -1;
    private String[] texts;
    private TextAnimatorValidator validator;

    public TextAnimator(TextView textView, String[] texts, TextAnimatorValidator validator) {
        this.textView = textView;
        this.texts = texts;
        this.validator = validator;
    }

    public interface TextAnimatorValidator {
        /**
         * Check if the animation should continue.
         */
        boolean isValidToRun(TextAnimator self);
    }

    @Override
    public void run() {
        if(validator.isValidToRun(this)) {
            // The index starts at -1, so the first run shows texts[0] and then wraps around. An
            // empty array makes the modulo throw ArithmeticException.
            currentIndex = (currentIndex + 1) % texts.length;
            textView.setText(texts[currentIndex]);
            textView.postDelayed(this, 500);
        }
    }
}
