package com.ralratra.android.aws;

import android.content.SharedPreferences;

/**
 * The entries AWS credential helpers keep in shared preferences.
 */
public class AmazonSharedPreferencesWrapper {

    private static final String AWS_ACCESS_KEY = "AWS_ACCESS_KEY";
    private static final String AWS_SECRET_KEY = "AWS_SECRET_KEY";
    private static final String AWS_SECURITY_TOKEN = "AWS_SECURITY_TOKEN";
    private static final String AWS_EXPIRATION_DATE = "AWS_EXPIRATION_DATE";

    /**
     * Removes the stored AWS credentials, leaving the other preferences alone.
     */
    public static void wipe(SharedPreferences sharedPreferences) {
        sharedPreferences.edit()
                .remove(AWS_ACCESS_KEY)
                .remove(AWS_SECRET_KEY)
                .remove(AWS_SECURITY_TOKEN)
                .remove(AWS_EXPIRATION_DATE)
                .commit();
    }
}
