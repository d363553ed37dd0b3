/*
 * Subclass that, after any setContentView call, binds the tutorial's icon, page indicator and
 * pager, then fills in the page info and sets up the pager. setPageInfo relies on appType, which
 * ConnectAppTutorialActivity.onCreate reads from the intent before it calls its superclass.
 */
package com.ralratra.android.connectapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.view.BasePager;
import com.ralratra.android.view.PageIndicator;

public final class ConnectAppTutorialActivity_
    extends ConnectAppTutorialActivity
{

    public void onCreate(Bundle savedInstanceState) {
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void prepareState(Bundle savedInstanceState) {
    }

    private void initViews() {
        mIntroAppIcon = (ImageView) findViewById(2131296325);
        mProgressIndicator = (PageIndicator) findViewById(2131296563);
        mViewPager = (BasePager) findViewById(2131296562);
        // setPageInfo has to run after mIntroAppIcon is assigned, because it writes to that view;
        // it runs before setupPager.
        setPageInfo();
        setupPager();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back-key routing as the other activities: on SDK levels below 5 the first back
        // press calls onBackPressed, and the event then still goes to the superclass.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

}
