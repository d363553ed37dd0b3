package com.ralratra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.ralratra.apptest.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;

/** A user on the server stand-in, set up over its HTTP API as the app sends it, then signed in through the app. */
public final class ServerUser {

    private final String cookie;

    public ServerUser(String name, String email, String password) throws Exception {
        TestServer.signUp(name, email, password);
        cookie = login(email, password);
    }

    /** A user already on the server, in a new session (as another device of the user reads it). */
    public ServerUser(String email, String password) throws Exception {
        cookie = login(email, password);
    }

    private static String login(String email, String password) throws Exception {
        return open("POST", "api/users/login", "email=" + email + "&password=" + password, null)
                .getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Sends a form to the API as this user and returns the reply's body. */
    public String send(String method, String path, String form) throws Exception {
        HttpURLConnection c = open(method, path, form, cookie);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    /** A paid pact of the given type, backed by a PayPal preapproval the server handed out. */
    public void addPaidPact(int type, int days) throws Exception {
        String key = send("POST", "api/payment_sources/paypal_preauth", "").replaceAll("(?s).*\"(PA-[^\"]*)\".*", "$1");
        send("POST", "api/pacts", "days_committed=" + days + "&stakes=5&pact_type=" + type
                + "&payment_source[paypal_preapproval_key]=" + key);
    }

    private static HttpURLConnection open(String method, String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        c.getResponseCode();
        return c;
    }

    /** Launches the app, signs in through its screens and returns the main screen. */
    public static Activity signInThroughApp(String email, String password) throws Exception {
        Activity start = TestApp.launch();
        start.findViewById(R.id.signInButton).performClick();
        final Activity signIn = TestApp.startNext(start);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        TestApp.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Activity main = TestApp.startNext(signIn);
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return main;
    }
}
