package com.jalrino.android.sdk;

/**
 * Stand-in for the fitness-diary SDK's authorization error.
 */
public class MfpAuthError extends Exception {

    public MfpAuthError(String message) {
        super(message);
    }
}
