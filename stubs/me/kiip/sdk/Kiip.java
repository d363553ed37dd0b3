package me.kiip.sdk;

import android.content.Context;

/**
 * Stand-in for the Kiip rewards SDK (not served by the registries here): no reward ever arrives,
 * so a session finishes with no Poptart to show.
 */
public class Kiip {

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    private static Kiip sInstance;

    public static Kiip init(Context context, String appKey, String appSecret) {
        return new Kiip();
    }

    public static void setInstance(Kiip kiip) {
        sInstance = kiip;
    }

    public static Kiip getInstance() {
        return sInstance;
    }

    public void startSession(Callback callback) {
        callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        callback.onFinished(this, null);
    }
}
