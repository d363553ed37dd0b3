/*
 * Concrete row subclass that inflates view_claims_summary_row into itself and binds the icon,
 * date, description and status views by id. build creates an instance in code and calls
 * onFinishInflate directly, so this setup is done before ClaimsSummaryRow.build returns the row.
 */
package com.ralratra.android.view.claims;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ralratra.android.R;

public final class ClaimsSummaryRow_
    extends ClaimsSummaryRow
{

    /**
     * Stops a repeated onFinishInflate call from inflating the row layout twice.
     */
    private boolean alreadyInflated = false;

    private Context context;

    public ClaimsSummaryRow_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        this.context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    private void injectViews() {
        mStatusIcon = findViewById(R.id.status_icon);
        mDate = ((TextView) findViewById(R.id.status_timestamp));
        mDescription = ((TextView) findViewById(R.id.status_description));
        mStatus = ((TextView) findViewById(R.id.status));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.view_claims_summary_row, this);
            injectViews();
        }
        super.onFinishInflate();
    }

    public static ClaimsSummaryRow build(Context context) {
        ClaimsSummaryRow_ instance = new ClaimsSummaryRow_(context);
        instance.onFinishInflate();
        return instance;
    }

}
