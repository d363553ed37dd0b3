/*
 * Presents a wrapped pinning provider to Fabric's network layer by forwarding its key store
 * stream, password and pins unchanged, while the pin creation time is fixed rather than taken from
 * the wrapped provider.
 */
package com.crashlytics.android;

import java.io.InputStream;

/**
 * Adapts a Crashlytics PinningInfoProvider to the Fabric network PinningInfoProvider.
 */
class g implements io.fabric.sdk.android.services.network.PinningInfoProvider {

    private final PinningInfoProvider a;

    public g(PinningInfoProvider delegate) {
        this.a = delegate;
    }

    @Override
    public InputStream getKeyStoreStream() {
        return a.getKeyStoreStream();
    }

    @Override
    public String getKeyStorePassword() {
        return a.getKeyStorePassword();
    }

    @Override
    public String[] getPins() {
        return a.getPins();
    }

    @Override
    public long getPinCreationTimeInMillis() {
        // Constant -1; the delegate is never asked for a creation time.
        return -1;
    }
}
