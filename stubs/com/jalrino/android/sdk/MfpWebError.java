package com.jalrino.android.sdk;

/**
 * Stand-in for the fitness-diary SDK's web error; the stand-in SDK opens no web page, so it never
 * reports one.
 */
public class MfpWebError extends Exception {
}
