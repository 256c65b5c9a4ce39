/*
 * On run, asks the work manager's processor to start the work identified by the token, passing
 * along the runtime extras given at construction.
 */
package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.StartStopToken;

/**
 * A {@link Runnable} to start work.
 */
public class StartWorkRunnable implements Runnable {

    private WorkManagerImpl workManager;
    private StartStopToken token;
    private WorkerParameters.RuntimeExtras runtimeExtras;

    public StartWorkRunnable(
            @NonNull WorkManagerImpl workManager,
            @NonNull StartStopToken token,
            WorkerParameters.RuntimeExtras runtimeExtras) {
        this.workManager = workManager;
        this.token = token;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        // The processor is fetched from the manager each time run is called, not at construction.
        workManager.getProcessor().startWork(token, runtimeExtras);
    }
}
