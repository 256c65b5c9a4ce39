/*
 * Queues commands in a deque and passes them one at a time to the wrapped executor. Each command
 * is wrapped in a Task whose finally block starts the next one under the shared lock. active shows
 * whether a task is in flight, so execute starts the chain only when nothing is running.
 */
package app.work.runner;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * An {@link Executor} implementation which ensures serial execution of given tasks on a
 * specified {@link Executor}. It guarantees that only one task will be executed at any
 * given time.
 */
public class SerialExecutor implements androidx.work.impl.utils.taskexecutor.SerialExecutor {
    /**
     * Guards tasks and active; it is package-visible so Task can synchronize on it.
     */
    final Object lock;

    private final Executor executor;
    private final ArrayDeque<Task> tasks;
    /**
     * The task handed to the delegate that has not yet finished, or null once the deque has
     * drained.
     */
    private Runnable active;

    public SerialExecutor(@NonNull Executor executor) {
        this.executor = executor;
        this.tasks = new ArrayDeque<>();
        this.lock = new Object();
    }

    @Override
    public boolean hasPendingTasks() {
        synchronized (lock) {
            return !tasks.isEmpty();
        }
    }

    /**
     * Callers must hold lock. When the deque is empty, poll returns null, so active becomes null
     * and the next execute call restarts the chain.
     */
    void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    /**
     * Example: while idle, execute(A) queues A and runs it at once. Then execute(B) only queues B,
     * because active is A. When A finishes, its Task polls B and runs it.
     */
    @Override
    public void execute(@NonNull final Runnable command) {
        synchronized (lock) {
            tasks.add(new Task(this, command));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    static class Task implements Runnable {
        final SerialExecutor owner;
        final Runnable runnable;

        Task(@NonNull SerialExecutor owner, @NonNull Runnable runnable) {
            this.owner = owner;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } finally {
                synchronized (owner.lock) {
                    owner.scheduleNext();
                }
            }
        }
    }
}
