/*
 * Posts tasks to the main looper's queue, so they run later on the main thread.
 */
package com.ixtavio.mobad.service;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {

    private MainThreadExecutor() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
