package com.voltazor.dblib;

import android.util.Log;

/**
 * Replacement for dblib's BaseDBSaver (not served by the registries here): saves its model when
 * DBTaskExecutor runs it, off the main thread.
 */
public abstract class BaseDBSaver<T> implements Runnable {

    private final T model;

    public BaseDBSaver(T model) {
        this.model = model;
    }

    protected abstract boolean save(T model);

    @Override
    public final void run() {
        try {
            if (!save(model)) {
                Log.w("BaseDBSaver", getClass().getSimpleName() + " did not save");
            }
        } catch (RuntimeException e) {
            Log.e("BaseDBSaver", getClass().getSimpleName() + " failed", e);
        }
    }
}
