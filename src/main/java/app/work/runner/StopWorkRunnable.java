/*
 * Stops the work tied to a token through the work manager's processor. It uses the foreground stop
 * path when stopForeground is set and the normal path otherwise, then logs the work spec ID and
 * whether the processor reported a stop.
 */
package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.StartStopToken;

/**
 * A {@link Runnable} to stop work on a thread.
 */
public class StopWorkRunnable implements Runnable {

    @NonNull
    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final WorkManagerImpl workManager;
    private final StartStopToken token;
    private final boolean stopForeground;

    public StopWorkRunnable(
            @NonNull WorkManagerImpl workManager,
            @NonNull StartStopToken token,
            boolean stopForeground) {
        this.workManager = workManager;
        this.token = token;
        this.stopForeground = stopForeground;
    }

    @Override
    public void run() {
        // Both paths pass STOP_REASON_UNKNOWN. The boolean result only feeds the debug log below
        // and is not returned to the caller.
        boolean isStopped = stopForeground
                ? workManager.getProcessor().stopForegroundWork(token, WorkInfo.STOP_REASON_UNKNOWN)
                : workManager.getProcessor().stopWork(token, WorkInfo.STOP_REASON_UNKNOWN);
        Logger.get().debug(TAG, "StopWorkRunnable for " + token.getId().getWorkSpecId() + "; Processor.stopWork = "
                + isStopped);
    }
}
