package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's map-backed entity cache.
 */
public class FitbitApiEntityCacheMapImpl implements FitbitAPIEntityCache {
}
