/*
 * Binds PaymentFragment to the fragment_payment layout. onCreateView keeps any view the superclass
 * returns and otherwise inflates the layout, and onViewCreated then calls initViews. initViews
 * looks up each view by id, wires the PayPal, card and background taps to their handlers, and then
 * runs the inherited setup methods that read those fields. findViewById searches only the stored
 * content view.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.PageIndicator;

public final class PaymentFragment_
    extends com.ralratra.android.fragment.PaymentFragment
{

    private View contentView_;

    private void restoreState(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        // The empty restoreState call runs before the superclass onCreate, so nothing is restored
        // from the bundle here.
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mTermsOfService = ((TextView) findViewById(R.id.textview_terms_of_service));
        mExpirationDateField = ((EditText) findViewById(R.id.edittext_expiration_date));
        subtitleView = ((TextView) findViewById(R.id.textview_fragment_subtitle));
        paypalStatusView = ((TextView) findViewById(R.id.textview_paypal_status));
        mPayPalWrapper = ((LinearLayout) findViewById(R.id.linearlayout_paypal_holder));
        pageIndicator = ((PageIndicator) findViewById(R.id.pageindicator_fragment_indicator));
        titleView = ((TextView) findViewById(R.id.textview_fragment_title));
        mSecurityCodeField = ((EditText) findViewById(R.id.edittext_security_code));
        cardNumberField = ((EditText) findViewById(R.id.edittext_card_number));
        // The same container view is stored as mFragmentBackground and is also given the
        // backgroundClicked listener further down.
        mFragmentBackground = findViewById(R.id.framelayout_fragment_container);
        View view_paypalButton = findViewById(R.id.button_paypal);
        // A button id missing from the layout leaves that action unwired instead of throwing.
        if (view_paypalButton!= null) {
            view_paypalButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentFragment_.this.paypalButtonClicked();
                }

            }
            );
        }
        View view_creditCardButton = findViewById(R.id.button_cc);
        if (view_creditCardButton!= null) {
            view_creditCardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentFragment_.this.saveCreditCardClicked();
                }

            }
            );
        }
        View view_background = findViewById(R.id.framelayout_fragment_container);
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentFragment_.this.backgroundClicked();
                }

            }
            );
        }
        // These calls come after all the field assignments above because each one reads some of
        // those views; handlePayPalLayout, for example, needs mPayPalWrapper and paypalStatusView.
        handlePayPalLayout();
        addOnTextChangedListener();
        updateTitles();
        setContentDescriptions();
        hidePageIndicator();
        setupTermsLinks();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins, and the payment layout is inflated only when
        // the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null until onCreateView has stored the content view, so any lookup made before that
     * leaves the field null.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
