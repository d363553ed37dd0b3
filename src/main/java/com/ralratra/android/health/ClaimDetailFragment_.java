/*
 * Inflates fragment_claim, binds each ClaimDetailFragment field to its view by id, and wires the
 * click handlers. onCreateView keeps any view the superclass returns and inflates only when it
 * gets null. onViewCreated then calls initViews, which binds the fields, attaches the listeners,
 * and finally marks the views sensitive, renders the claim and calls disableButtonClick.
 * findViewById searches only inside rootView.
 */
package com.ralratra.android.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.claims.ClaimDetailWidget;

public final class ClaimDetailFragment_
    extends ClaimDetailFragment
{

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Every field must be bound here before setUpClaim uses it below.
     */
    private void initViews() {
        mTableListPlanPays = ((TextView) findViewById(R.id.table_list_plan_pays));
        mViewText = ((TextView) findViewById(R.id.view_text));
        mTableWrapper = ((View) findViewById(R.id.table_wrapper));
        mTableHeaderTotal = ((TextView) findViewById(R.id.table_header_total));
        mTableListPrimaryPays = ((TextView) findViewById(R.id.table_list_primary_pays));
        mMissingWrapper = ((View) findViewById(R.id.missing_wrapper));
        mTitle = ((TextView) findViewById(R.id.claim_title));
        mTableListTotalDeductible = ((TextView) findViewById(R.id.table_list_total_deductible));
        mStatusWidget = ((ClaimDetailWidget) findViewById(R.id.claim_widget));
        mTableListDeductible = ((TextView) findViewById(R.id.table_list_deductible));
        mDate = ((TextView) findViewById(R.id.claim_date));
        mStatusText = ((TextView) findViewById(R.id.status_text));
        mTableListPactPays = ((TextView) findViewById(R.id.table_list_pact_pays));
        mTableHeaderPlanPays = ((TextView) findViewById(R.id.table_header_plan));
        mTableListUserPays = ((TextView) findViewById(R.id.table_list_user_pays));
        mMissingDetail = ((TextView) findViewById(R.id.missing_detail));
        mTableListUsedDeductible = ((TextView) findViewById(R.id.table_list_used_deductible));
        mTableListRemainingDeductibleHeader = ((TextView) findViewById(R.id.table_list_expiration));
        mTableListTotal = ((TextView) findViewById(R.id.table_list_total));
        mTableHeaderUserPays = ((TextView) findViewById(R.id.table_header_user));
        mEditWrapper = ((LinearLayout) findViewById(R.id.attachments));
        mTableListRemainingDeductible = ((TextView) findViewById(R.id.table_list_remaining_deductible));
        mTableListCopay = ((TextView) findViewById(R.id.table_list_copay));
        // mFragmentBackground is declared in the base fragment, not in ClaimDetailFragment.
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            // Tapping the attachment strip opens the edit screen. The null check skips wiring when
            // the layout lacks the view.
            View view = findViewById(R.id.attachments);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editClicked();
                    }
                });
            }
        }
        {
            // backgroundClicked is inherited from the base fragment.
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }
                });
            }
        }
        // These run only after every field is bound and both click listeners are attached.
        markAppSeeViews();
        setUpClaim();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_claim, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has set rootView, so it only works once the view exists.
        return ((rootView == null)?null:rootView.findViewById(id));
    }

}
