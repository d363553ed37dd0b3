/*
 * Inflates the direct-deposit prompt layout when the parent's onCreateView returns null, then,
 * once the view exists, finds the background and next-button views, sends their clicks to
 * backgroundClicked and buttonClicked, and calls disableButtonClick. View lookups go only through
 * the stored content view, so they return null until onCreateView has run.
 */
package com.ralratra.android.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralratra.android.R;

public final class ClaimDirectDepositPromptFragment_
    extends ClaimDirectDepositPromptFragment
{
    private View contentView_;

    private void restoreFromBundle(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // mFragmentBackground is assigned without a null check, so it stays null if the layout has
        // no view with the background id.
        mFragmentBackground = (View) findViewById(R.id.background);
        View view_button_next = (View) findViewById(R.id.button_next);
        if (view_button_next != null) {
            view_button_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ClaimDirectDepositPromptFragment_.this.buttonClicked();
                }
            });
        }

        // The same background view is looked up again for the click listener; a missing view skips
        // the listener instead of throwing.
        View view_background = (View) findViewById(R.id.background);
        if (view_background != null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ClaimDirectDepositPromptFragment_.this.backgroundClicked();
                }
            });
        }

        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_claim_direct_deposit_prompt,
                container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null until onCreateView has stored contentView_, which is why initViews runs from
     * onViewCreated and not earlier.
     */
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }
}
