package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.impl.e0_2;
import androidx.work.impl.v_2;

/**
 * A {@link Runnable} to stop work on a thread.
 */
public class StopWorkRunnable implements Runnable {

    @NonNull
    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final e0_2 workManager;
    private final v_2 token;
    private final boolean stopForeground;

    public StopWorkRunnable(
            @NonNull e0_2 workManager,
            @NonNull v_2 token,
            boolean stopForeground) {
        this.workManager = workManager;
        this.token = token;
        this.stopForeground = stopForeground;
    }

    @Override
    public void run() {
        // stopForeground chooses which stop call is made. The result is only logged, so run() ends
        // the same way whether or not anything stopped.
        boolean isStopped = stopForeground
                ? workManager.n().t(token)
                : workManager.n().u(token);
        Logger.get().a(TAG, "StopWorkRunnable for " + token.a().b() + "; Processor.stopWork = "
                + isStopped);
    }
}
