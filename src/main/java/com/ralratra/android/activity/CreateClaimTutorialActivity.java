/*
 * Opens the CREATE_CLAIM tutorial and makes the claim description on its first slide open a page
 * of claim examples in the browser.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.util.TutorialType;

public class CreateClaimTutorialActivity extends GenericTutorialActivity implements View.OnClickListener {

    public static Intent obtainStartIntent(Context context, boolean showSkip) {
        // Passes this class's AndroidAnnotations subclass and the CREATE_CLAIM layout to the
        // shared intent builder, with showSkip passed through as is.
        return GenericTutorialActivity.obtainStartIntent(context,
                CreateClaimTutorialActivity_.class, TutorialType.CREATE_CLAIM.getLayoutId(), showSkip);
    }

    protected void setUpLink() {
        // getChildAt(0) is the first page view currently attached to the pager. It must contain
        // the description view, or the lookup returns null and the listener call fails.
        View slide1View = mViewPager.getChildAt(0);
        TextView claimDescription = (TextView) slide1View.findViewById(R.id.walkthroughClaimDescription);
        claimDescription.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so any view given this listener opens the same URL.
        String url = getString(R.string.walkthrough_webview_claim_examples_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
