package com.ixtavio.cmn.task;

/**
 * Runs one task at a time: start() while a run is in progress does nothing; the run ends when
 * the executor calls back.
 */
public class TaskRunner {

    private final Executor executor;
    private boolean running;

    public TaskRunner(Executor executor) {
        this.executor = executor;
    }

    public void start() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        executor.execute(new Callback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail() {
                finish();
            }
        });
    }

    private synchronized void finish() {
        running = false;
    }

    public interface Executor {
        void execute(Callback callback);
    }

    public interface Callback {
        void onSuccess();

        void onFail();
    }
}
