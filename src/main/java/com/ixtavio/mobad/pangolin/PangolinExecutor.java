package com.ixtavio.mobad.pangolin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one thread the network's SDK is started on. */
final class PangolinExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private PangolinExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
