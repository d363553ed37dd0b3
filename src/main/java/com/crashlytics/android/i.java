/*
 * Immutable pairing of a string key with a p value.
 */
package com.crashlytics.android;

class i {
    public final String a;
    public final p b;

    public i(String key, p value) {
        this.a = key;
        this.b = value;
    }
}
