// Stand-in for Fabric (outside crash-report service, not served): offline; its logger writes to
// android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void e(String tag, String text, Throwable throwable) {
            Log.e(tag, text, throwable);
        }
    }
}
