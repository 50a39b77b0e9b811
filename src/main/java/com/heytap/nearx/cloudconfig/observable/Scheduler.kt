/*
 * Offers shared schedulers whose posters decide where stream callbacks run. The io scheduler hands
 * actions to a pool of five threads, and the main one runs them on the Android main looper. Each
 * poster() call on the io scheduler wraps the shared pool in a new ExecutorPoster. The main
 * scheduler reuses one lazily built MainThreadPoster.
 */
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler private constructor(private val onMain: Boolean = false) {

    companion object {
        /**
         * Five shared threads serve every io() scheduler post and execute task.
         */
        private var ioExecutor = Executors.newFixedThreadPool(5)

        private val ioScheduler = Scheduler()

        private val mainScheduler = Scheduler(true)

        @JvmStatic
        fun io(): Scheduler {
            return ioScheduler
        }

        /**
         * Runs the task on the same pool that io posters use.
         */
        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }


    }

    /**
     * Built lazily, so the io scheduler never creates a Handler.
     */
    private val mainPoster by lazy { MainThreadPoster() }

    fun poster(): Poster {
        return if (onMain) mainPoster else ExecutorPoster(ioExecutor)
    }

    interface Poster {
        fun post(action: Runnable)
    }

    class ExecutorPoster(private val executor: Executor) : Poster {

        override fun post(action: Runnable) {
            executor.execute(action)
        }

    }

    class MainThreadPoster : Poster {
        /**
         * Bound to the main looper, so posted actions run on the main thread whichever thread
         * calls post.
         */
        private val handler = Handler(Looper.getMainLooper())

        // Runs inline when already on the main thread, otherwise posts to it
        override fun post(action: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post { action.run() }
            }
        }
    }

}
