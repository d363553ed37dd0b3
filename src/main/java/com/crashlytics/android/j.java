/*
 * Callback that receives one i record and returns a boolean.
 */
package com.crashlytics.android;

interface j {
    boolean a(i record);
}
