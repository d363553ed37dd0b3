// Stand-in for the Crashlytics kit (outside crash-report service, not served): offline, reports
// nothing.
package com.crashlytics.android;

public class Crashlytics {
}
