/*
 * Sends every SplitInstallManager call to one of two managers, choosing again on each call from
 * the selector's value.
 */
package app.splitinstall;

import androidx.annotation.NonNull;

import com.google.android.play.core.internal.j1_2;

import java.util.Set;

final class SwitchingSplitInstallManager implements SplitInstallManager {

  private final j1_2 primary;
  private final j1_2 fallback;
  private final j1_2 selector;

  /**
   * All three are kept unresolved; zza is called only when a method runs.
   */
  SwitchingSplitInstallManager(j1_2 primary, j1_2 fallback, j1_2 selector) {
    this.primary = primary;
    this.fallback = fallback;
    this.selector = selector;
  }

  // Uses the primary manager unless the selector provides a value
  private final SplitInstallManager current() {
    // The choice is not cached, so consecutive calls, such as registerListener and then
    // startInstall, can reach different managers if the selector's value changes between them.
    return (selector.zza() == null ? (SplitInstallManager) primary.zza() : (SplitInstallManager) fallback.zza());
  }

  @Override
  public final com.google.android.play.core.tasks.d_2<Integer> startInstall(@NonNull SplitInstallRequest SplitInstallRequest) {
    return current().startInstall(SplitInstallRequest);
  }

  @Override
  public final void registerListener(@NonNull SplitInstallListener SplitInstallListener) {
    current().registerListener(SplitInstallListener);
  }

  @Override
  @NonNull
  public final Set<String> getInstalledModules() {
    return current().getInstalledModules();
  }
}
