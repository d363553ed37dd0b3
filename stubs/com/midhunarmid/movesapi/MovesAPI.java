package com.midhunarmid.movesapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midhunarmid.movesapi.util.MovesStatus;

/**
 * Stand-in for the Moves API library (not served by the registries here). authenticate opens the
 * Moves authorize page built from what init was given; the redirect to the app's redirect URI
 * comes back to the app, whose own code exchanges the code. Nothing is fetched here.
 */
public class MovesAPI {

    private static String sClientId;
    private static String sScope;
    private static String sRedirectUri;

    public static void init(Context context, String clientId, String clientSecret, String scope, String redirectUri) {
        sClientId = clientId;
        sScope = scope;
        sRedirectUri = redirectUri;
    }

    public static void authenticate(MovesHandler handler, Activity activity) {
        if (sClientId == null) {
            handler.onFailure(MovesStatus.NOT_INITIALIZED, "MovesAPI.init was not called");
            return;
        }
        Uri uri = Uri.parse("https://api.moves-app.com/oauth/v1/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", sClientId)
                .appendQueryParameter("scope", sScope)
                .appendQueryParameter("redirect_uri", sRedirectUri)
                .build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            handler.onFailure(MovesStatus.NO_APP_FOUND, e.getMessage());
        }
    }
}
