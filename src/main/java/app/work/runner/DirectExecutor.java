package app.work.runner;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executes the given command immediately in the current thread.
 */
public class DirectExecutor implements Executor {

    @Override
    public void execute(@NonNull Runnable command) {
        // Runs on the caller's thread, and any exception from command reaches the caller.
        command.run();
    }
}
