/*
 * Opens the app's shared preferences file, hands it to CachedValue, and registers the
 * notification_turned flag, defaulting to false, in a set of cached values.
 */
package com.ralratra.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralratra.android.model.CachedValue;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefManager {

    private static SharedPreferences sharedPreferences;

    private CachedValue<Boolean> notificationTurned;

    private Set<CachedValue> cachedValues;

    public void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the field is static, so each call to init replaces it
        // for every instance.
        sharedPreferences = context.getSharedPreferences("sharedPrefs", 0);
        CachedValue.initialize(sharedPreferences);

        cachedValues = new HashSet<>();
        cachedValues.add(notificationTurned = new CachedValue<>("notification_turned", false, Boolean.class));
    }
}
