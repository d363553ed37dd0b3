/*
 * Fills one claims list row from a ClaimModel: the title, the creation date formatted as
 * month-day-year, a status label, and a status icon built from drawables. Rows come from build,
 * which delegates to the generated subclass that inflates the layout and assigns the four view
 * fields. buildWithClaim must therefore run only after build has returned the row.
 */
package com.ralratra.android.view.claims;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.android.util.DateFormatter;

public class ClaimsSummaryRow extends RelativeLayout {
    protected TextView mDate;
    protected TextView mDescription;
    protected TextView mStatus;
    protected View mStatusIcon;

    public static ClaimsSummaryRow build(Context context) {
        return ClaimsSummaryRow_.build(context);
    }

    public ClaimsSummaryRow(final Context context) {
        super(context);
    }

    public void buildWithClaim(ClaimModel claim) {

        final Resources resources = getResources();
        final int okColor = resources.getColor(2131624022);
        final int warnColor = resources.getColor(R.color.grayLight);

        mDescription.setText(claim.getTitle());
        mDate.setText(DateFormatter.getFormat(getContext(), DateFormatter.FormatType.MONTH_DAY_YEAR).format(claim.getCreatedAt().getTime()));

        GradientDrawable statusFill = (GradientDrawable) getResources().getDrawable(R.drawable.summary_row_status_icon);
        Drawable statusIcon = statusFill;
        // mutate gives this drawable its own state, so the setColor calls below do not recolor
        // other users of the same resource; statusIcon refers to this same object.
        statusFill.mutate();

        // Status 1 draws a check over a white dot, status 2 draws a grayLight dot alone, and any
        // other value, 0 included, stacks a grayLight workout_dot over a base dot colored okColor.
        switch (claim.getStatus()) {
            case 1:
                mStatus.setText(R.string.claims_status_processed);
                statusFill.setColor(resources.getColor(R.color.white));
                Drawable check = (BitmapDrawable) getResources().getDrawable(R.drawable.sharing_asset_tiny_check);
                Drawable[] layers = new Drawable[2];
                layers[0] = statusIcon;
                layers[1] = check;
                // layers[0] is the tinted dot and layers[1] the check, so the check is drawn on
                // top.
                statusIcon = new LayerDrawable(layers);
                break;
            case 2:
                mStatus.setText(R.string.claims_status_forwarded);
                statusFill.setColor(warnColor);
                break;
            default:
                mStatus.setText(R.string.claims_status_imported);
                statusFill.setColor(okColor);
                // statusFill now points to the overlay dot, while statusIcon still refers to the
                // base dot colored just above, so both end up in the layer list.
                statusFill = (GradientDrawable) getResources().getDrawable(R.drawable.workout_dot);
                statusFill.mutate();
                statusFill.setColor(warnColor);
                layers = new Drawable[2];
                layers[0] = statusIcon;
                layers[1] = statusFill;
                statusIcon = new LayerDrawable(layers);
                break;
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            mStatusIcon.setBackgroundDrawable(statusIcon);
        }
        else {
            mStatusIcon.setBackground(statusIcon);
        }
    }
}
