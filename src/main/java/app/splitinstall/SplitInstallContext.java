/*
 * Holds the Context that the component graph's providers read.
 */
package app.splitinstall;

import android.content.Context;

public final class SplitInstallContext {

  private final Context context;

  SplitInstallContext(Context context) {
    this.context = context;
  }

  final Context getContext() {
    return context;
  }

  /**
   * Builds a new registry from the context on each call instead of caching one.
   */
  final ListenerRegistry getStateStore() {
    return ListenerRegistry.fromContext(getContext());
  }
}
