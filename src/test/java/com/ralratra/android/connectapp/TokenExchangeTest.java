package com.ralratra.android.connectapp;

import static com.ralratra.android.fragment.PhotoPactTest.http;
import static com.ralratra.android.fragment.PhotoPactTest.login;
import static com.ralratra.android.fragment.PhotoPactTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class TokenExchangeTest {

    @Test
    public void eachOAuth2AppsRedirectComesBackAndItsTokenExchangeWithTheUnreachableHostLeavesItUnconnected() throws Exception {
        TestServer.signUp("Eve", "exchange1@example.com", "secret1");
        Activity main = signIn("exchange1@example.com");
        Activity grid = ConnectAppsTest.openGrid(main).get();
        String[] hosts = {"www.fitbit.com", "jawbone.com", "runkeeper.com", "api.moves-app.com"};
        AppType[] types = {AppType.FITBIT, AppType.JAWBONE, AppType.RUNKEEPER, AppType.MOVES};
        for (int n = 0; n < types.length; n++) {
            AppType type = types[n];
            ConnectAppsTest.widget(grid, type).findViewById(R.id.app_icon).performClick();
            ActivityController<? extends Activity> controller = ConnectAppsTest.startNext(grid);
            Activity connect = controller.get();
            ConnectAppsTest.connect(connect, true);

            Uri page = shadowOf(connect).getNextStartedActivity().getData();
            assertEquals(hosts[n], page.getHost());
            String state = page.getQueryParameter("state");
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri") + "?code=c1"
                    + (state == null ? "" : "&state=" + state)));
            assertEquals(ConnectAppActivity_.class.getName(), connect.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            controller.newIntent(redirect);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(connect.getString(R.string.connect_app_connecting, connect.getString(type.getAppNameId())),
                    shadowOf(progress).getMessage().toString());
            // No answer from the host: the progress ends and the app stays unconnected (its handler fails on the missing body).
            TestApp.idleUntil(() -> !progress.isShowing());
            assertEquals(View.GONE, connect.findViewById(R.id.connect_app_status_view).getVisibility());
            controller.pause().stop().destroy();
        }
        assertEquals(0, http("GET", "api/permissions", null, login("exchange1@example.com")).size());
    }
}
