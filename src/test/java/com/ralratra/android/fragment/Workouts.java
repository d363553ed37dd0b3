package com.ralratra.android.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.apptest.TestServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Opens the workout screens from the app's start for a user with a gym pact. */
final class Workouts {

    private Workouts() {
    }

    /** Signs up a user with a gym pact on the server, signs in through the app and opens the workout screen. */
    static WorkoutTypeActivity_ open(String email) throws Exception {
        TestServer.signUp("Wes", email, "secret1");
        String cookie = post("api/users/login", "email=" + email + "&password=secret1", null).getHeaderField("Set-Cookie").split(";")[0];
        post("api/pacts", "days_committed=3&stakes=5&pact_type=1", cookie);
        Activity main = ServerUser.signInThroughApp(email, "secret1");
        TestApp.idleUntil(() -> Pact.dataManager.getUserModel() != null
                && Pact.dataManager.getUserModel().getCurrentPact(PactType.all().get(0)) != null);
        main.findViewById(R.id.start_activity).performClick();
        TestApp.idle();
        ((LinearLayout) main.findViewById(R.id.start_activity_type_chooser)).getChildAt(0).performClick();
        TestApp.idle();
        // The pact type's tutorial comes first unless seen (the preferences object outlives a test).
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (!next.getComponent().getClassName().equals(WorkoutTypeActivity_.class.getName())) {
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            TestApp.idle();
        }
        return (WorkoutTypeActivity_) TestApp.startNext(main);
    }

    private static HttpURLConnection post(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }
}
