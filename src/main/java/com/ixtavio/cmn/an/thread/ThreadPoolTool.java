package com.ixtavio.cmn.an.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pool for loading, decoding and releasing work off the main thread.
 */
public final class ThreadPoolTool {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadPoolTool() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
