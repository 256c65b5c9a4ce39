/*
 * Holds a SplitInstallContext and creates a SplitInstallComponent from it.
 */
package app.splitinstall;

import com.google.android.play.core.internal.m1_2;

public final class SplitInstallComponentBuilder {

  private SplitInstallContext context;

  private SplitInstallComponentBuilder() {}

  SplitInstallComponentBuilder(ComponentBuilderMarker marker) {}

  public final SplitInstallComponentBuilder setContext(SplitInstallContext context) {
    this.context = context;
    return this;
  }

  public final SplitInstallComponent2 build() {
    // Call setContext before build; the stored context, null if never set, is passed to m1_2.b
    // before the component is built.
    m1_2.b(context, SplitInstallContext.class);
    return new SplitInstallComponent(context, null);
  }
}
