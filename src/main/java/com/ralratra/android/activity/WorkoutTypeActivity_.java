/*
 * Generated subclass that is the real launch target. onCreate lets the parent restore or create
 * the page fragments first, then inflates the layout. Each setContentView override runs initViews,
 * which binds mViewPager and calls setUpTabs. It also inflates the workout menu and sends the
 * refresh, settings and logout items to the parent's handlers after the base class declines them.
 */
package com.ralratra.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class WorkoutTypeActivity_
    extends WorkoutTypeActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workouttype);
    }

    private void prepareState(Bundle savedInstanceState) {
    }

    private void initViews() {
        this.mViewPager = ((ViewPager) findViewById(R.id.pager));
        setUpTabs();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is routed to onBackPressed by hand; the event still continues
        // to the default handler.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_workouttype, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets first claim on every item; ids not listed here return false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh();
                return true;
            case R.id.menu_settings:
                openSettings();
                return true;
            case R.id.menu_logout:
                logout();
                return true;
            default:
                return false;
        }
    }

}
