package com.voltazor.dblib;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for dblib's BaseDBLoader (not served by the registries here): loads when
 * DBTaskExecutor runs it, off the main thread, and hands the result or the error to the callback
 * on the main thread.
 */
public abstract class BaseDBLoader<T> implements Runnable {

    public interface DBLoaderCallback<T> {
        void onSuccess(T result);

        void onFailure(DBError error);
    }

    private final DBLoaderCallback<T> callback;

    public BaseDBLoader(DBLoaderCallback<T> callback) {
        this.callback = callback;
    }

    protected abstract T load();

    @Override
    public final void run() {
        Runnable report;
        try {
            final T result = load();
            report = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            };
        } catch (final RuntimeException e) {
            report = new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new DBError(e));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(report);
    }
}
