package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;
import androidx.work.impl.e0_2;
import androidx.work.impl.v_2;

/**
 * A {@link Runnable} to start work.
 */
public class StartWorkRunnable implements Runnable {

    private e0_2 workManager;
    private v_2 token;
    private WorkerParameters.RuntimeExtras runtimeExtras;

    public StartWorkRunnable(
            @NonNull e0_2 workManager,
            @NonNull v_2 token,
            WorkerParameters.RuntimeExtras runtimeExtras) {
        this.workManager = workManager;
        this.token = token;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        workManager.n().q(token, runtimeExtras);
    }
}
