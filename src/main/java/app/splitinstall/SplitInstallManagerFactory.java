package app.splitinstall;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The entry point for creating a {@link SplitInstallManager} instance.
 *
 * <p><pre>
 *   SplitInstallManager manager = SplitInstallManagerFactory.create(this);
 * </pre>
 */
public final class SplitInstallManagerFactory {

  /**
   * Not instantiable. create is the only entry point.
   */
  private SplitInstallManagerFactory() {}

  /**
   * Creates a {@code SplitInstallManager} instance.
   *
   * @param context the context to create the manager for
   * @return a {@link SplitInstallManager} for the provided context
   */
  @NonNull
  public static SplitInstallManager create(@NonNull Context context) {
    // The manager comes from the component found for this context, not from an object built here.
    return SplitInstallComponents.get(context).getManager();
  }
}
