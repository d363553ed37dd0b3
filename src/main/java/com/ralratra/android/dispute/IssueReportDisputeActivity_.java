/*
 * Subclass of IssueReportDisputeActivity that routes onCreate through initState and every
 * setContentView variant through afterSetContentView. Both hooks are empty, so the parent's
 * behavior is unchanged. It also forwards the back key to onBackPressed on very old platform
 * versions.
 */
package com.ralratra.android.dispute;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class IssueReportDisputeActivity_
    extends IssueReportDisputeActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initState(Bundle savedInstanceState) {
    }

    private void afterSetContentView() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms below SDK 5 do not call onBackPressed themselves, so the first back key press
        // calls it here. The event still passes to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
