/*
 * Covers the push-messaging paths. Launching the app queues the registration service, which stores
 * a device id. A received GCM message is posted as a notification whose tap intent opens the main
 * tab screen carrying the message id. A Parse push broadcast marks the matching server
 * notification as received. Services are built by hand from the intents the app started.
 */
package com.ralratra.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppsStartRegistersTheInstanceIdTokenWithTheServer() throws Exception {
        TestApp.launch();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), registration.getComponent().getClassName());
        // -1 means no device id yet; the wait below ends only once registration has stored a
        // different value.
        assertEquals(-1, PreferencesModel.getInstance(app).getDeviceID());
        Robolectric.buildService(GcmRegistrationService.class, registration).create().startCommand(0, 1);
        TestApp.idleUntil(() -> PreferencesModel.getInstance(app).getDeviceID() != -1);
    }

    @Test
    public void aPushedMessageIsShownAsANotificationThatOpensTheMainScreen() throws Exception {
        TestApp.launch();
        // The action and extras mirror a GCM delivery. Title, alert and id become, in turn, the
        // notification's title, its text and the id extra of the intent it opens.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, MyGcmListenerService.class)
                .putExtra("from", "1234").putExtra("title", "New friend").putExtra("alert", "Ann added you as a friend")
                .putExtra("id", "42");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message yields exactly one posted notification.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New friend", shadowOf(shown).getContentTitle());
        assertEquals("Ann added you as a friend", shadowOf(shown).getContentText());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("id"));
    }

    @Test
    public void aParsePushIsMarkedAsReceivedOnTheServer() throws Exception {
        ServerUser ann = new ServerUser("Ann", "push-ann@example.com", "secret1");
        new ServerUser("Pete", "push-pete@example.com", "secret1");
        // Takes the first "id" number from the reply; the lazy match makes it the first one. For a
        // reply like {"friendships":[{"id":7,...}]} this yields 7, which the PUT below activates.
        String friendship = ann.send("POST", "api/friendships/find", "emails=[\"push-pete@example.com\"]")
                .replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        ann.send("PUT", "api/friendships", "friendships=[{\"id\":" + friendship + ",\"active\":true}]");
        // Activating the friendship leaves a notification for Pete on the server; the push below
        // carries that notification's id.
        Object id = TestServer.SERVER.latestNotification("push-pete@example.com").get("id");
        ServerUser.signInThroughApp("push-pete@example.com", "secret1");

        // The broadcast is limited to the app's package and carries the id as a string. The wait
        // then polls the server until that notification's _received flag is true.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("id", String.valueOf(id)));
        TestApp.idleUntil(() -> Boolean.TRUE.equals(TestServer.SERVER.latestNotification("push-pete@example.com").get("_received")));
    }
}
