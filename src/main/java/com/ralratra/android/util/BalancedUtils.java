package com.ralratra.android.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Hands bank details straight to the Balanced payments API, so they never reach the app's own
 * server; the app only keeps the href of the account Balanced created.
 */
public class BalancedUtils {

    /**
     * Outside production this setting points the Balanced calls at a server on this machine.
     */
    public static final String BALANCED_URL_SETTING = "pact.balanced.url";
    private static final String BALANCED_URL = "https://api.balancedpayments.com";

    public static class BankAccountException extends Exception {
        private static final long serialVersionUID = 1L;

        public BankAccountException(String message) {
            super(message);
        }
    }

    /**
     * Blocks until Balanced answers, so it must not run on the main thread. Returns Balanced's
     * reply, whose "bank_accounts" array holds the new account; a refusal or a network failure
     * throws BankAccountException with Balanced's description when there is one.
     */
    public static JSONObject createBankAccount(Context context, String name, String routingNumber,
                                               String accountNumber, boolean isChecking)
            throws BankAccountException, JSONException {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("routing_number", routingNumber);
        body.put("account_number", accountNumber);
        body.put("account_type", isChecking ? "checking" : "savings");

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty(BALANCED_URL_SETTING, BALANCED_URL) + "/bank_accounts").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/vnd.api+json;revision=1.1");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            JSONObject reply = in != null ? new JSONObject(readAll(in)) : new JSONObject();
            if (!success) {
                throw new BankAccountException(getErrorDescription(reply));
            }
            return reply;
        } catch (IOException e) {
            throw new BankAccountException(e.getLocalizedMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String getErrorDescription(JSONObject reply) {
        JSONArray errors = reply.optJSONArray("errors");
        JSONObject error = errors != null ? errors.optJSONObject(0) : null;
        return error != null ? error.optString("description", null) : null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
