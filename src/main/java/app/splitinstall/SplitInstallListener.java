package app.splitinstall;

import listener.StateListener;

/**
 * A listener that receives split install session state updates.
 *
 * <p>Register {@code SplitInstallListener} instances with
 * {@link SplitInstallManager#registerListener(SplitInstallListener)}.
 */
public interface SplitInstallListener extends StateListener<SplitInstallSessionState> {
}
