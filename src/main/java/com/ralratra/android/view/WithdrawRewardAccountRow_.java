/*
 * Concrete row that inflates withdraw_to_reward_account_row into itself and binds the title,
 * subtitle, right text, right edit field and currency symbol by id. build calls onFinishInflate by
 * hand, since a view made in code never gets that call, and the flag stops a second inflation. The
 * bind methods dereference these fields, so rows must come from build. getActiveRightView returns
 * null until the first bind, because the field copied mRightText while it was still null.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratra.android.R;

public final class WithdrawRewardAccountRow_ extends WithdrawRewardAccountRow {


    private Context context;
    private boolean inflated = false;

    public WithdrawRewardAccountRow_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity _activity = ((Activity) context);
        }
    }

    private void bindViews() {
        // Each id matches one inherited field: the title, the right text amount, the subtitle
        // status, the editable amount and the currency symbol.
        mTitle = ((TextView) findViewById(R.id.reward_email_or_facebook));
        mRightText = ((TextView) findViewById(R.id.rewards_amount));
        mSubtitle = ((TextView) findViewById(R.id.reward_status));
        mRightEdit = ((EditText) findViewById(R.id.rewards_amount_edit));
        mCurrencySymbol = ((TextView) findViewById(R.id.rewards_currency_symbol));
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // The layout is inflated before bindViews so every lookup finds its child.
            inflate(getContext(), R.layout.withdraw_to_reward_account_row, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * Generated builder for views. Don't delete.
     */
    public static WithdrawRewardAccountRow build(Context context) {
        // The constructor alone leaves the fields null. Calling onFinishInflate here inflates the
        // layout and binds them before the row is returned.
        WithdrawRewardAccountRow_ _instance = new WithdrawRewardAccountRow_(context);
        _instance.onFinishInflate();
        return _instance;
    }

}
