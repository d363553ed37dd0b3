/*
 * Pairs a preferences key with a current value, a default value and a type. Instances take their
 * SharedPreferences from a static field set by initialize.
 */
package com.ralratra.android.model;

import android.content.SharedPreferences;

public class CachedValue<T> {

    private boolean hasDefault = false;
    private String key;
    private T value;
    private T defaultValue;
    private Class type;

    private SharedPreferences preferences;

    private static SharedPreferences sharedPreferences;

    /**
     * Must run before any constructor, because each instance copies the static preferences when it
     * is built.
     */
    public static void initialize(SharedPreferences inPreferences) {
        sharedPreferences = inPreferences;
    }

    /**
     * Passes a null current value, so instances made this way start with hasDefault false and
     * value null.
     */
    public CachedValue(final String inKey, final T inDefaultValue, final Class inType) {
        this(inKey, null, inDefaultValue, inType);
    }

    public CachedValue(final String inKey,
                final T currentValue,
                final T inDefaultValue,
                final Class inType) {
        key = inKey;
        // Captures whatever the static holds now; calling initialize later does not update
        // instances that already exist.
        preferences = sharedPreferences;
        type = inType;
        // hasDefault becomes true only when a non-null current value is supplied; the default
        // value has no effect on it.
        if(null != currentValue) {
            hasDefault = true;
        }
        value = currentValue;
        defaultValue = inDefaultValue;
    }
}
