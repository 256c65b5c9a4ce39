package app.splitinstall;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Installs modules on demand.
 *
 * <p>To create a {@code SplitInstallManager} instance, use
 * {@link SplitInstallManagerFactory#create}.
 *
 * <p>Use {@link #startInstall(SplitInstallRequest)} to initiate installation of a module. To
 * get notified about state updates you can register a {@link SplitInstallListener} using
 * {@link #registerListener(SplitInstallListener)}.
 */
public interface SplitInstallManager {
  /**
   * Returns the names of the installed modules.
   *
   * @return names of installed modules
   */
  @NonNull
  Set<String> getInstalledModules();

  /**
   * Initiates install of modules and their languages.
   *
   * @param request specifies what modules and languages to install
   * @return a task for the install request
   */
  com.google.android.play.core.tasks.d_2<Integer> startInstall(@NonNull SplitInstallRequest request);

  /**
   * Registers a listener for install state updates.
   *
   * @param listener A {@link SplitInstallListener} object to notify
   */
  void registerListener(@NonNull SplitInstallListener listener);
}
