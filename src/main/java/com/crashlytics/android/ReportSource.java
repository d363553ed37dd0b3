/*
 * Gives access to one stored report's session ID, name, file and custom keys.
 */
package com.crashlytics.android;

import java.io.File;
import java.util.Map;

interface ReportSource {
    boolean isPresent();
    String getSessionId();
    String getReportName();
    File getFile();
    Map<String, String> getCustomKeys();
}
