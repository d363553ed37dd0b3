package com.ralratra.android.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;

/** Other users' activity made over the server's HTTP API as the app sends it, and the way into the feed. */
public final class Social {

    private Social() {
    }

    /** Signs a user up (password "secret1") and returns their session token. */
    public static String user(String name, String email) throws Exception {
        TestServer.signUp(name, email, "secret1");
        String cookie = send("POST", "api/users/login", null, "email", email, "password", "secret1").getHeaderField("Set-Cookie");
        return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    /** A food photo waiting for votes, with its public feed item; returns the attendance id. */
    public static long photo(String token, String message) throws Exception {
        long id = new JSONObject(call("POST", "api/attendances/veggie", token, "time", "2026-12-16T10:00:00",
                "photo_url", image(message), "message", message)).getJSONObject("Activity").getLong("id");
        post(token, "Lunch", message, String.valueOf(id), 0);
        return id;
    }

    /** A finished feed item; returns its id. */
    public static long post(String token, String title, String message, String objectId, int privacy) throws Exception {
        String[] params = objectId == null
                ? new String[] {"title", title, "message", message, "type", "1", "privacy", String.valueOf(privacy), "complete", "true"}
                : new String[] {"title", title, "message", message, "type", "1", "object_id", objectId, "privacy", String.valueOf(privacy), "complete", "true"};
        return new JSONObject(call("POST", "api/feed_items", token, params)).getJSONObject("feed_item").getLong("id");
    }

    /** A PNG put in the file storage the app's photos live in; returns its URL. */
    public static String image(String name) throws Exception {
        String url = System.getProperty("pact.s3.url") + "/photos/" + name + ".png";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/empty_profile.png")));
        }
        assertTrue(c.getResponseCode() == 200);
        return url;
    }

    public static void follow(String token, String email) throws Exception {
        JSONObject found = new JSONObject(call("POST", "api/friendships/find", token, "emails", "[\"" + email + "\"]"));
        long id = found.getJSONArray("friendships").getJSONObject(0).getLong("id");
        call("PUT", "api/friendships", token, "friendships", "[{\"id\":" + id + ",\"active\":true}]");
    }

    /** Signs in through the app's screens and opens the social tab once its feed has loaded. */
    public static Activity openFeed(String email) throws Exception {
        Activity main = signIn(email);
        main.findViewById(R.id.social).performClick();
        ListView feed = (ListView) main.findViewById(R.id.feed_list);
        View loading = feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed);
        TestApp.idleUntil(() -> loading.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Signs in through the app's screens; returns the main screen. */
    public static Activity signIn(String email) throws Exception {
        return ServerUser.signInThroughApp(email, "secret1");
    }

    /** Sends a request as PactRequestManager does (form body, v6 Accept, token cookie); returns the body. */
    public static String call(String method, String path, String token, String... params) throws Exception {
        HttpURLConnection c = send(method, path, token, params);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            body.write(b);
        }
        assertTrue(path + ": " + body, c.getResponseCode() < 400);
        return body.toString("UTF-8");
    }

    private static HttpURLConnection send(String method, String path, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean query = method.equals("GET");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path
                + (query && form.length() > 0 ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/vnd.pact.v6");
        if (token != null) {
            c.setRequestProperty("Cookie", "iphone_auth_token=" + token);
        }
        if (!query) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }
}
