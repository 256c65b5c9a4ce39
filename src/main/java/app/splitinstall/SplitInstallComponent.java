/*
 * Builds the object graph behind SplitInstallManager from one SplitInstallContext. Each provider
 * is created from providers assigned before it, so the assignments in the constructor must stay in
 * this order. getManager returns the value of rootProvider, which wraps switchProvider.
 */
package app.splitinstall;

import com.google.android.play.core.internal.l1_2;
import com.google.android.play.core.internal.n1_2;

public final class SplitInstallComponent implements SplitInstallComponent2 {
  private final SplitInstallComponent self;

  private final n1_2 stateStore;

  private final n1_2 moduleProvider;

  private final n1_2 contextProvider;

  private final n1_2 serviceProvider;

  private final n1_2 listenerProvider;

  private final n1_2 managerProvider;

  private final n1_2 handlerProvider;

  private final n1_2 sessionProvider;

  private final n1_2 installerProvider;

  private final n1_2 switchProvider;

  private final n1_2 rootProvider;

  SplitInstallComponent(SplitInstallContext context, ComponentMarker marker) {
    this.self = this;

    this.stateStore = new ContextProvider(context);
    this.moduleProvider =
        l1_2.b(new ModuleFactory(stateStore));
    this.contextProvider =
        l1_2.b(new ContextFactory(context));
    this.serviceProvider =
        l1_2.b(new ServiceFactory(stateStore));
    this.listenerProvider =
        l1_2.b(new ListenerFactory(stateStore));
    // SplitInstallManagerFactoryImpl casts its four arguments' values, by position, to
    // InstallServiceClient, ListenerRegistry, ModuleStore and SessionStore, so the providers must
    // be passed in that order.
    this.managerProvider =
        l1_2.b(new SplitInstallManagerFactoryImpl(
            moduleProvider, contextProvider, serviceProvider, listenerProvider));
    this.handlerProvider =
        l1_2.b(new SelectorProvider(stateStore));
    // Built on handlerProvider, so it must come after it; like stateStore, it is not passed
    // through l1_2.b.
    this.sessionProvider =
        new SelectorDerivedProvider(handlerProvider);
    this.installerProvider =
        l1_2.b(new com.google.android.play.core.splitinstall.testing.p_2(
            stateStore, handlerProvider, serviceProvider, sessionProvider));
    this.switchProvider =
        l1_2.b(new SwitchFactory(managerProvider, installerProvider, handlerProvider));
    this.rootProvider =
        l1_2.b(new ManagerProvider(context, switchProvider));
  }

  @Override
  public final SplitInstallManager getManager() {
    // The cast assumes the root provider yields a SplitInstallManager.
    return (SplitInstallManager) rootProvider.zza();
  }
}
