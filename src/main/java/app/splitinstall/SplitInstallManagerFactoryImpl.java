/*
 * Creates a new SplitInstallManagerImpl on each call to zza, reading one value from each of its
 * four providers.
 */
package app.splitinstall;

import com.google.android.play.core.internal.n1_2;

public final class SplitInstallManagerFactoryImpl implements n1_2 {

  private final n1_2 serviceProvider;
  private final n1_2 stateProvider;
  private final n1_2 moduleProvider;
  private final n1_2 sessionProvider;

  public SplitInstallManagerFactoryImpl(n1_2 serviceProvider, n1_2 stateProvider, n1_2 moduleProvider, n1_2 sessionProvider) {
    this.serviceProvider = serviceProvider;
    this.stateProvider = stateProvider;
    this.moduleProvider = moduleProvider;
    this.sessionProvider = sessionProvider;
  }

  /**
   * Values are cast by argument position, whatever the field names: the first to
   * InstallServiceClient, the second to ListenerRegistry, the third to ModuleStore and the fourth
   * to SessionStore. A provider of the wrong type fails here with ClassCastException.
   */
  @Override
  public final Object zza() {
    Object serviceClient = this.serviceProvider.zza();
    ListenerRegistry listenerRegistry = (ListenerRegistry) this.stateProvider.zza();
    ModuleStore moduleStore = (ModuleStore) this.moduleProvider.zza();
    SessionStore sessionStore = (SessionStore) this.sessionProvider.zza();
    return new SplitInstallManagerImpl((InstallServiceClient) serviceClient, listenerRegistry, moduleStore, sessionStore);
  }
}
