/*
 * Displays one claim: status widget, title, creation date, attachment thumbnails, and a
 * status-dependent section. newInstance stores the claim, and setUpClaim renders it once
 * ClaimDetailFragment_ has bound the views. Tapping the attachments pushes
 * ClaimsConfirmationFragment. A one-shot back-stack listener copies its mExistingClaim back and
 * redraws the thumbnails when the stack returns to its earlier depth.
 */
package com.ralratra.android.health;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.ImageThumbnailWithProgressView;
import com.ralratra.android.view.claims.ClaimDetailWidget;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClaimDetailFragment extends BasePactFragment {

    /**
     * Assigned by newInstance instead of through fragment arguments. editClicked's listener
     * replaces it with the confirmation fragment's claim.
     */
    private ClaimModel claim;

    protected ClaimDetailWidget mStatusWidget;

    protected TextView mTitle;

    protected TextView mDate;

    protected TextView mStatusText;

    protected TextView mViewText;

    protected LinearLayout mEditWrapper;

    protected View mMissingWrapper;

    protected TextView mMissingDetail;

    protected View mTableWrapper;

    protected TextView mTableHeaderTotal;

    protected TextView mTableHeaderPlanPays;

    protected TextView mTableHeaderUserPays;

    protected TextView mTableListTotal;

    protected TextView mTableListUserPays;

    protected TextView mTableListCopay;

    protected TextView mTableListDeductible;

    protected TextView mTableListPlanPays;

    protected TextView mTableListPrimaryPays;

    protected TextView mTableListPactPays;

    protected TextView mTableListRemainingDeductibleHeader;

    protected TextView mTableListRemainingDeductible;

    protected TextView mTableListTotalDeductible;

    protected TextView mTableListUsedDeductible;

    private ClaimsConfirmationFragment confirmationFragment;

    /**
     * Instantiates ClaimDetailFragment_, which binds the views. The claim must not be null,
     * because setUpClaim reads it as soon as the view exists.
     */
    public static ClaimDetailFragment newInstance(ClaimModel claim) {
        ClaimDetailFragment frag = new ClaimDetailFragment_();
        frag.claim = claim;
        return frag;
    }

    /**
     * Marks the entire root view as sensitive rather than individual fields.
     */
    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(getView());
    }

    /**
     * Requires the views to be bound and claim to be set.
     */
    protected void setUpClaim() {
        mStatusWidget.setClaim(claim);
        mTitle.setText(claim.getTitle());
        mDate.setText(DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY_YEAR)
                .format(claim.getCreatedAt().getTime()));
        populateAttachments();

        // Status 0 shows only the processing text, 1 shows the claim's message in the missing-info
        // block, and 2 shows the cost table and switches the label to view_used_claim. Any other
        // value leaves these views as the layout set them.
        switch (claim.getStatus()) {

            case 0:
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setText(R.string.processing_message);
                mTableWrapper.setVisibility(View.GONE);
                mViewText.setText(R.string.view_claim);
                mMissingWrapper.setVisibility(View.GONE);
                break;

            case 1:
                mStatusText.setVisibility(View.GONE);
                mTableWrapper.setVisibility(View.GONE);
                mViewText.setText(R.string.view_claim);
                mMissingWrapper.setVisibility(View.VISIBLE);

                mMissingDetail.setText(claim.getMessage());
                break;

            case 2:
                mStatusText.setVisibility(View.GONE);

                mMissingWrapper.setVisibility(View.GONE);
                mTableWrapper.setVisibility(View.VISIBLE);
                populateTable();

                mViewText.setText(R.string.view_used_claim);
                break;
        }

    }

    protected void editClicked() {

        confirmationFragment = ClaimsConfirmationFragment.newInstance((BaseHealthActivity) getActivity(), claim);
        confirmationFragment.pushToBackStack(
                getFragmentManager(),
                FragmentHelper.FragmentBranch.CLAIMS,
                ClaimsConfirmationFragment.class.getCanonicalName(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
        );
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            // Captured once, when this listener object is constructed after pushToBackStack
            // returns. The callback compares each later stack depth against it.
            private final int entryCount = getFragmentManager().getBackStackEntryCount();

            @Override
            public void onBackStackChanged() {
                // On a match, the listener takes the edited claim and redraws only the thumbnails,
                // not the status or table. It then unregisters itself so it acts only once.
                if (getFragmentManager().getBackStackEntryCount() == entryCount) {
                    claim = confirmationFragment.mExistingClaim;
                    confirmationFragment = null;
                    populateAttachments();
                    getFragmentManager().removeOnBackStackChangedListener(this);
                }
            }
        });
    }

    /**
     * Rebuilds the strip in order: the view label first, then one thumbnail per attachment. An
     * empty attachment list leaves only the label.
     */
    private void populateAttachments() {
        mEditWrapper.removeAllViews();

        // Always add the view icon
        mEditWrapper.addView(mViewText);

        // getDimensionPixelOffset converts the dimension to whole pixels by truncation; the
        // thumbnails get it as a right margin.
        int margin = getResources().getDimensionPixelOffset(R.dimen.image_thumbnail_margin);

        // Then add each image
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, margin, 0);

        // Every thumbnail shares the same LayoutParams object.
        for (String image : claim.getAttachments()) {
            ImageThumbnailWithProgressView thumb = ImageThumbnailWithProgressView.build(getActivity());
            thumb.setLayoutParams(params);
            mEditWrapper.addView(thumb);
            thumb.loadImage(image);
        }
    }

    private void populateTable() {
        // The US locale is used whatever the device settings are, so 12.5 formats as "$12.50".
        NumberFormat f = NumberFormat.getCurrencyInstance(Locale.US);
        mTableHeaderTotal.setText(f.format(claim.getTotalBill()));
        mTableHeaderPlanPays.setText(f.format(claim.getPlanPays()));
        mTableHeaderUserPays.setText(f.format(claim.getUserPays()));

        mTableListTotal.setText(f.format(claim.getTotalBill()));
        mTableListUserPays.setText(f.format(claim.getUserPays()));
        mTableListCopay.setText(f.format(claim.getCopay()));
        mTableListDeductible.setText(f.format(claim.getDeductible()));

        mTableListPlanPays.setText(f.format(claim.getPlanPays()));
        mTableListPrimaryPays.setText(f.format(claim.getPrimaryPays()));
        mTableListPactPays.setText(f.format(claim.getPactPays()));

        // Fills the claim_expires_label placeholder with the claim's creation date in month-day
        // form.
        SimpleDateFormat format = DateFormatter.getFormat(getActivity(), DateFormatter.FormatType.MONTH_DAY);
        mTableListRemainingDeductibleHeader
                .setText(getString(R.string.claim_expires_label,
                        format.format(claim.getCreatedAt().getTime())));
        mTableListRemainingDeductible.setText(f.format(claim.getRemainingDeductible()));
        mTableListTotalDeductible.setText(f.format(claim.getTotalDeductible()));
        mTableListUsedDeductible.setText(f.format(claim.getUsedDeductible()));
    }

    /**
     * Returns the confirmation fragment's answer while it is open, and false otherwise.
     */
    public boolean onBackPressed() {
        if (confirmationFragment != null) {
            return confirmationFragment.onBackPressed();
        }
        else {
            return false;
        }

    }
}
