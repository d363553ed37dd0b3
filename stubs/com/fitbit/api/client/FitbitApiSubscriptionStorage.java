package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's subscription storage; the app makes no subscriptions.
 */
public interface FitbitApiSubscriptionStorage {
}
