/*
 * Provides the view wiring for SignUpConfirmationFragment. onCreateView inflates the confirmation
 * layout if the parent returns no view. onViewCreated binds the text views, the trial button and
 * the background views, and attaches click listeners for the trial, yes and background-space
 * targets. It then runs the parent's setup in a fixed order. onCreate passes through, because
 * restoreState has nothing to restore for this screen.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;

public final class SignUpConfirmationFragment_
    extends SignUpConfirmationFragment
{

    private View rootView;

    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    // Binds the views and click listeners once the fragment's view exists.
    private void initViews() {
        // Two lookups use raw integer resource ids instead of R.id constants. They are still
        // resolved within this fragment's root view, like the others.
        mTitle = ((TextView) findViewById(2131296522));
        mTrialButton = findViewById(R.id.trial_button);
        mDays = ((TextView) findViewById(R.id.days));
        mDaysText = ((TextView) findViewById(R.id.days_text));
        mBackgroundSpace = findViewById(2131296517);
        mStakes = ((TextView) findViewById(R.id.stakes));
        mBackground = findViewById(R.id.fragment_background);
        mFragmentBackground = findViewById(R.id.fragment_background_space);
        // The trial listener is attached only if the layout contains the trial button.
        View view = findViewById(R.id.trial_button);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpConfirmationFragment_.this.trialClicked();
                    }

                }
            );
        }
        // The yes button is not stored in a field and is used only for its listener.
        view = findViewById(R.id.yes_button);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpConfirmationFragment_.this.yesClicked();
                    }

                }
            );
        }
        view = findViewById(R.id.fragment_background_space);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SignUpConfirmationFragment_.this.backgroundClicked();
                    }

                }
            );
        }
        // setUpConfirmation writes to mTitle, mDays, mDaysText and mStakes, so it must run after
        // they are bound. addBackgroundClickListeners dereferences mBackground and
        // mBackgroundSpace without a null check, so both ids must resolve in the layout.
        setUpConfirmation();
        addBackgroundClickListeners();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the confirmation layout is inflated only as the fallback.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sign_up_confirmation, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Lookups are confined to this fragment's root view and return null before onCreateView has
     * run.
     */
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

}
