// Stand-in for Crashlytics' certificate pinning settings (outside code, not served).
package com.crashlytics.android;

import java.io.InputStream;

public interface PinningInfoProvider {
    InputStream getKeyStoreStream();

    String getKeyStorePassword();

    String[] getPins();
}
