package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's in-memory subscription storage.
 */
public class FitbitApiSubscriptionStorageInMemoryImpl implements FitbitApiSubscriptionStorage {
}
