package com.ralratra.android.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.RewardAccountModel;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * A view that shows this format:
 *   <Title> Balance
 *           <Subtitle>
 *
 * Builds on a LinearLayout. The given format looks like this:
 * <Title>
 * <Subtitle>
 * <Rightview>
 *
 */
public class WithdrawRewardAccountRow extends LinearLayout {
    protected TextView mTitle;
    protected TextView mRightText;
    protected TextView mSubtitle;
    protected EditText mRightEdit;
    protected TextView mCurrencySymbol;

    /**
     * Starts null, because mRightText is still unassigned when this initializer runs. updateRow
     * sets it through setEditable before first use.
     */
    private TextView activeRightView = mRightText;

    /**
     * Generated builder for views. Don't delete.
     */
    public static WithdrawRewardAccountRow build(Context context) {
        return WithdrawRewardAccountRow_.build(context);
    }

    public WithdrawRewardAccountRow(Context context) {
        super(context);
    }

    public void bind(RewardAccountModel raModel) {
        // gray_8 when withdrawable, otherwise pact_green. The balance is never editable through
        // this overload.
        int colorResId = raModel.isWithdrawable() ? R.color.gray_8 : R.color.pact_green;
        bind(getContext().getString(R.string.reward_cashout_titlecaps, raModel.getName()), raModel.getMessage(), raModel.getBalance(), colorResId, false);
    }

    public void bind(String title, String subtitle, String rightText, int colorResId) {
        updateRow(title, subtitle, rightText, colorResId, false, false);
    }

    public void bind(String title, String subtitle, BigDecimal amountBigDecimal, int colorResId, boolean editable) {
        // A null amount shows as 0.00 without the dollar sign, since the sign depends on the
        // amount being non-null.
        double amount = amountBigDecimal == null ? 0 : amountBigDecimal.doubleValue();
        // Drops the leading symbol, which has its own view: 1234.5 formats as "$1,234.50" and
        // becomes "1,234.50".
        String rightText = NumberFormat.getCurrencyInstance(Locale.US).format(amount).substring(1);
        updateRow(title, subtitle, rightText, colorResId, amountBigDecimal != null, editable);
    }

    /**
     *
     * @param title Title of the row
     * @param subtitle Subtitle of the row
     * @param rightText Text to the right of the row
     * @param colorResId Color of the right text
     * @param displayDollarSign whether the dollar sign should be displayed or not
     * @param editable whether to show the right edittext instead of the right text
     */
    private void updateRow(final String title, final String subtitle, final String rightText, final int colorResId, boolean displayDollarSign, boolean editable) {
        mTitle.setText(title);

        if (subtitle != null) {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setText(subtitle);
        } else {
            mSubtitle.setVisibility(GONE);
        }

        // Must come before getActiveRightView, so text and color go to the view that is visible.
        setEditable(editable);
        // The color is resolved once and used for both the amount and the dollar sign.
        int color = getResources().getColor(colorResId);
        getActiveRightView().setText(rightText);
        getActiveRightView().setTextColor(color);

        if (displayDollarSign) {
            mCurrencySymbol.setVisibility(VISIBLE);
            Currency currency = Currency.getInstance(Locale.US);
            mCurrencySymbol.setText(currency.getSymbol(Locale.US));
            mCurrencySymbol.setTextColor(color);
        } else {
            mCurrencySymbol.setVisibility(GONE);
        }


    }

    /**
     * Returns null until the first bind.
     */
    public TextView getActiveRightView() {
        return activeRightView;
    }

    /**
     * Exactly one of the edit field and the plain text is visible, and it becomes the active right
     * view.
     */
    private void setEditable(boolean editable) {
        if (editable) {
            activeRightView = mRightEdit;
            mRightEdit.setVisibility(VISIBLE);
            mRightText.setVisibility(GONE);
        } else {
            activeRightView = mRightText;
            mRightEdit.setVisibility(GONE);
            mRightText.setVisibility(VISIBLE);
        }
    }
}
