/*
 * Binds AddPactFragment to its layout and wires its buttons. After onCreateView stores the content
 * view, onViewCreated runs initViews. initViews looks up every widget and attaches click listeners
 * for remove, start, info, payment source and background. It then calls setUpPaymentSourceText,
 * setup and disableButtonClick, in that order.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;

public final class AddPactFragment_ extends AddPactFragment {

    private View contentView_;

    private void initViews() {
        mStakesWidget = ((PlusMinusWidget) findViewById(R.id.stakes));
        mTitle = ((TextView) findViewById(R.id.title));
        mDescription = ((TextView) findViewById(R.id.description));
        mGoal = ((TextView) findViewById(R.id.goal));
        mPaymentSourceWrapper = findViewById(R.id.payment_source);
        mVisualWrapper = ((WrappingLinearLayout) findViewById(R.id.visual_wrapper));
        mPaymentSourceReason = ((TextView) findViewById(R.id.payment_source_reason));
        mDaysWidget = ((PlusMinusWidget) findViewById(R.id.days));
        mRemoveButton = findViewById(R.id.remove_payment_source);
        mPaymentSourceField = ((TextView) findViewById(R.id.payment_source_field));
        mFragmentBackground = findViewById(R.id.background);
        View view_remove_payment_source = findViewById(R.id.remove_payment_source);
        if (view_remove_payment_source!= null) {
            view_remove_payment_source.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddPactFragment_.this.removePaymentSourceClicked();
                }

            });
        }
        View view_start_pact = findViewById(R.id.start_pact);
        if (view_start_pact!= null) {
            view_start_pact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddPactFragment_.this.startPactClicked();
                }

            });
        }
        View view_info = findViewById(R.id.info);
        if (view_info!= null) {
            view_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddPactFragment_.this.tellMoreClicked();
                }

            });
        }
        // Tapping the payment row opens the payment screen only when no real source is set; see
        // addPaymentSourceClicked.
        View view_payment_source = findViewById(R.id.payment_source);
        if (view_payment_source!= null) {
            view_payment_source.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddPactFragment_.this.addPaymentSourceClicked();
                }

            });
        }
        View view_background = findViewById(R.id.background);
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddPactFragment_.this.backgroundClicked();
                }

            });
        }
        // All fields are bound by now; setup reads mDaysWidget's value when it rebuilds the
        // activity views, so it must follow the lookups above.
        setUpPaymentSourceText();
        setup();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the fixed layout is inflated only when that returns
        // null, and it is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903071, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void injectExtras_(Bundle bundle) {
    }

    /**
     * Searches only the stored content view and returns null before onCreateView, which is why
     * every listener lookup above is null-checked.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

}
