package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's entity cache; the OAuth flow the app runs stores nothing
 * in it.
 */
public interface FitbitAPIEntityCache {
}
