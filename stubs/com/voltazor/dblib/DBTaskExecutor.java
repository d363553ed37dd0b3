package com.voltazor.dblib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Replacement for dblib's DBTaskExecutor (not served by the registries here): runs loaders and
 * savers one at a time, in order, off the main thread.
 */
public class DBTaskExecutor {

    private final Executor executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
