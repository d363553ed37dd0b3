package com.appsee;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Appsee session recorder (not served by the registries here): nothing is
 * recorded or sent.
 */
public class Appsee {

    public static void start(String apiKey) {
        Log.d("Appsee", "start (nothing is recorded)");
    }

    public static void markViewAsSensitive(View view) {
    }
}
