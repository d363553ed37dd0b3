package com.fitbit.api;

/**
 * Stand-in for the Fitbit Java client's FitbitAPIException (not served by the registries here).
 */
public class FitbitAPIException extends Exception {

    public FitbitAPIException(String message) {
        super(message);
    }
}
