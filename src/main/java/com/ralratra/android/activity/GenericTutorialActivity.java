/*
 * Runs a paged tutorial whose layout resource ID and forced flag come from the start intent.
 * onCreate sets that layout, which lets the subclass bind mViewPager and mProgressIndicator and
 * then call setupPager. In a forced tutorial, back is refused with a toast until the last page.
 * finish reports RESULT_OK only when the last page is showing.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.view.BasePager;
import com.ralratra.android.view.PageIndicator;

public class GenericTutorialActivity extends BasePactActivity {

    protected static final String EXTRA_LAYOUT_ID = "com.ralratra.android.activity.GenericTutorialActivity.EXTRA_LAYOUT_ID";
    protected static final String EXTRA_IS_FORCED = "com.ralratra.android.activity.GenericTutorialActivity.EXTRA_IS_FORCED";

    protected PageIndicator mProgressIndicator;

    protected BasePager mViewPager;

    protected int mLayoutId;
    protected boolean mIsForced;

    public static Intent obtainStartIntent(Context context, int layoutId, boolean isForced) {
        return obtainStartIntent(context, GenericTutorialActivity_.class, layoutId, isForced);
    }

    /**
     * Subclasses can use this overload to start their own class with the same two extras.
     */
    protected static Intent obtainStartIntent(Context context, Class<?> activityClass, int layoutId,
        boolean isForced) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
        intent.putExtra(EXTRA_IS_FORCED, isForced);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutId = getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0);
        mIsForced = getIntent().getBooleanExtra(EXTRA_IS_FORCED, false);

        // A value of 0 means no layout extra was given. In that case no layout is set and the
        // pager fields stay unbound.
        if (mLayoutId != 0) {
            setContentView(mLayoutId);
        }
    }

    @Override
    public void onBackPressed() {
        // For example, with 4 pages, items 0 to 2 show the toast and item 3 lets back through. A
        // tutorial that is not forced always goes back.
        if (mIsForced && mViewPager.getCurrentItem() < mViewPager.getPageCount() - 1) {
            Toast.makeText(this, R.string.deposit_tutorial_forced_text, Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // All exits pass through here, including back and the button, and the result set here is
        // the final one. On a 4-page pager, closing on item 3 gives RESULT_OK and closing on items
        // 0 to 2 gives RESULT_CANCELED.
        if (mViewPager.getCurrentItem() == mViewPager.getPageCount() - 1) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    public void setupPager() {
        mViewPager.setIndicator(mProgressIndicator);
        // The pager's last child is taken as the final page. The button is optional, so a final
        // page without R.id.lets_go_button simply gets no click handler.
        View lastPageView = mViewPager.getChildAt(mViewPager.getPageCount() - 1);
        Button letsGoButton = (Button) lastPageView.findViewById(R.id.lets_go_button);
        if (letsGoButton != null) {
            letsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
