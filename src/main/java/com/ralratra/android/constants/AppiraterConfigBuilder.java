package com.ralratra.android.constants;

import com.ijsbrandslob.appirater.Config;

/**
 * The Appirater settings of the app; the library's defaults are kept.
 */
public class AppiraterConfigBuilder extends Config.Builder {
}
