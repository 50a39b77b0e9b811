/*
 * Wraps a Loader in a TaskRunner so the runner's single-run guard governs loads. start() passes
 * straight to the runner, which calls the loader with a Callback that forwards success or failure
 * to the runner's own callback, ending the run.
 */
package com.ixtavio.cmn.helper;

import com.ixtavio.cmn.task.TaskRunner;

/** Runs one load at a time: start() during a load does nothing until the loader calls back. */
public class LoadController {

    private final TaskRunner runner;

    public LoadController(final Loader loader) {
        runner = new TaskRunner(new TaskRunner.Executor() {
            @Override
            public void execute(final TaskRunner.Callback callback) {
                // Either callback clears the running flag; if the loader never calls back, every
                // later start() is ignored.
                loader.load(new Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail() {
                        callback.onFail();
                    }
                });
            }
        });
    }

    public void start() {
        runner.start();
    }

    public interface Loader {
        void load(Callback callback);
    }

    public interface Callback {
        void onSuccess();

        void onFail();
    }
}
