package edu.nornedor.raven.core;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Starts the FX toolkit once and runs test code on its thread.
 */
public final class FxThread {

    private FxThread() {
    }

    /**
     * @param code what to run on the FX thread
     * @param <T>  the result type
     * @return what the code returned
     * @throws Exception what the code threw
     */
    public static <T> T call(Callable<T> code) throws Exception {
        try {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // Started by an earlier test.
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Runs a task on the calling thread, as the program runs one on a thread of its own. The
     * task posts its progress to the FX thread, so the toolkit is started first; not for use on
     * that thread.
     *
     * @param task the task
     * @param <T>  the result type
     * @return what the task gave
     * @throws Exception what the task threw, wrapped in an ExecutionException
     */
    public static <T> T run(Task<T> task) throws Exception {
        call(() -> null);
        task.run();
        return task.get();
    }
}
