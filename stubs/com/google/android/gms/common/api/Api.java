package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served by the registries here): names an API added
 * to a GoogleApiClient.
 */
public final class Api {
}
