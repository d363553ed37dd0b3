package com.ralratra.apptest;

import com.ralratra.server.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The API server stand-in, started once for the whole test run on loopback, with the settings
 * that point the app (API, S3 storage, Cognito, Stripe, Balanced, the OAuth2 token exchange,
 * Twitter) at it. Loaded outside Robolectric's sandbox, so tests reach this same instance.
 */
public final class TestServer {

    public static final ApiServer SERVER = new ApiServer();

    static {
        try {
            int port = SERVER.start(0);
            System.setProperty("pact.api.url", "http://127.0.0.1:" + port + "/");
            System.setProperty("pact.cognito.url", "http://127.0.0.1:" + port + "/cognito");
            System.setProperty("pact.s3.url", "http://127.0.0.1:" + SERVER.storagePort() + "/s3");
            System.setProperty("pact.stripe.url", "http://127.0.0.1:" + port + "/stripe");
            System.setProperty("pact.balanced.url", "http://127.0.0.1:" + port + "/balanced");
            System.setProperty("pact.oauth.url", "http://127.0.0.1:" + port + "/oauth2/token");
            String twitter = "http://127.0.0.1:" + port + "/twitter/";
            System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
            System.setProperty("twitter4j.restBaseURL", twitter + "1.1/");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestServer() {
    }

    /** Signs a user up on the server, as the app's e-mail sign-up does. */
    public static void signUp(String name, String email, String password) throws Exception {
        String form = "name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&password_confirmation=" + URLEncoder.encode(password, "UTF-8") + "&download_id=1";
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + "api/users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("sign-up refused: " + connection.getResponseCode());
        }
    }
}
