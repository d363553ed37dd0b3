/*
 * Connects each listed OAuth 2 app in turn through the settings grid and its tutorial, then
 * returns the authorize page's code through a redirect. It checks that the server saved the
 * permission with the app's service id and a user id. Each pass then closes the connect screen,
 * checks that the grid shows the app connected, and disconnects it, so the server holds no
 * permission when the next app starts. The steps reuse ConnectAppsTest's static helpers.
 */
package com.ralratra.android.connectapp;

import static com.ralratra.android.fragment.PhotoPactTest.http;
import static com.ralratra.android.fragment.PhotoPactTest.login;
import static com.ralratra.android.fragment.PhotoPactTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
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
    public void eachOAuth2AppConnectsThroughItsTokenExchangeShowsConnectedOnTheGridAndDisconnects() throws Exception {
        TestServer.signUp("Eve", "exchange1@example.com", "secret1");
        String cookie = login("exchange1@example.com");
        ActivityController<? extends Activity> gridController = ConnectAppsTest.openGrid(signIn("exchange1@example.com"));
        Activity grid = gridController.get();
        for (AppType type : new AppType[] {AppType.FITBIT, AppType.JAWBONE, AppType.RUNKEEPER, AppType.MOVES}) {
            ConnectAppsTest.widget(grid, type).findViewById(R.id.app_icon).performClick();
            ActivityController<? extends Activity> controller = ConnectAppsTest.startNext(grid);
            Activity connect = controller.get();
            // The tutorial is expected for every app, not only the first.
            ConnectAppsTest.connect(connect, true);

            // The authorize page's redirect brings the code; the exchange's token and user id are saved on the server.
            Uri page = shadowOf(connect).getNextStartedActivity().getData();
            // Not every authorize page carries a state; the redirect adds one only when the page
            // had it, always with the same fixed code.
            String state = page.getQueryParameter("state");
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri") + "?code=c1"
                    + (state == null ? "" : "&state=" + state))));
            TestApp.idleUntil(() -> connect.findViewById(R.id.connect_app_status_view).getVisibility() == View.VISIBLE);
            // Reading row 0 is enough because the previous pass removed its permission.
            JsonNode permission = http("GET", "api/permissions", null, cookie).get(0);
            assertEquals(type.getServiceId(), permission.get("api_service_id").asLong());
            assertFalse(permission.get("app_user_id").isNull());
            // The connect screen is taken through the rest of its lifecycle before the grid comes
            // back.
            controller.pause().stop().destroy();
            gridController.pause().resume();
            TestApp.idle();
            assertEquals(View.GONE, ConnectAppsTest.widget(grid, type).findViewById(R.id.overlay).getVisibility());

            // Disconnecting asks first, then removes the permission on the server.
            ConnectAppsTest.widget(grid, type).findViewById(R.id.app_icon).performClick();
            Activity again = ConnectAppsTest.startNext(grid).get();
            again.findViewById(R.id.connect_app_disconnect).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idleUntil(() -> again.findViewById(R.id.connect_app_status_view).getVisibility() == View.GONE);
            assertEquals(0, http("GET", "api/permissions", null, cookie).size());
        }
    }
}
