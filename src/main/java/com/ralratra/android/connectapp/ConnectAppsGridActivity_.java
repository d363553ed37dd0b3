/*
 * Adds three things to ConnectAppsGridActivity: it inflates the options menu, handles the refresh
 * item, and routes the back key on SDK levels below 5. Its state and view-binding hooks are empty,
 * so the setContentView overrides only delegate to the superclass.
 */
package com.ralratra.android.connectapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class ConnectAppsGridActivity_
    extends ConnectAppsGridActivity
{

    public void onCreate(Bundle savedInstanceState) {
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void prepareState(Bundle savedInstanceState) {
    }

    private void initViews() {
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
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.grid_server_status_activity, menu);
        // The menu is inflated before the superclass call, so its items already exist when
        // onPrepareOptionsMenu adjusts their visibility.
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The superclass gets the first chance. Only items it leaves unhandled reach the switch,
        // where refresh calls refreshStatus and any other item returns false.
        if (super.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_refresh:
                    refreshStatus();
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }
}
