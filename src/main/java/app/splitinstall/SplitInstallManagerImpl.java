/*
 * Decides for each install request whether to call the install service or answer it locally.
 * startInstall compares the requested languages and modules with what ModuleStore reports as
 * installed, and with modules already recorded in SessionStore. Any gap sends the request to
 * InstallServiceClient; otherwise a StartInstallTask is posted to the main thread. Listener
 * registration and installed-module queries go straight to their stores.
 */
package app.splitinstall;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SplitInstallManagerImpl implements SplitInstallManager {

  /**
   * Bound to the main looper, so posted StartInstallTasks run on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  private final InstallServiceClient service;

  private final ListenerRegistry stateStore;

  private final ModuleStore moduleStore;

  private final SessionStore sessionStore;

  SplitInstallManagerImpl(InstallServiceClient service, ListenerRegistry state, ModuleStore moduleStore, SessionStore sessionStore) {
    this.service = service;
    this.stateStore = state;
    this.moduleStore = moduleStore;
    this.sessionStore = sessionStore;
  }

  static ListenerRegistry getStateStore(SplitInstallManagerImpl splitInstallManagerImpl) {
    return splitInstallManagerImpl.stateStore;
  }

  static List copyLanguages(List list) {
    return toLanguageTags(list);
  }

  /**
   * Converts Locales to language tags; for example, Locale("fr","CA") becomes "fr-CA".
   */
  private static List toLanguageTags(List list) {
    List arrayList = new ArrayList(list.size());
    for (Locale locale : (List<Locale>) list) {
      arrayList.add(locale.toLanguageTag());
    }
    return arrayList;
  }

  @Override
  public final com.google.android.play.core.tasks.d_2<Integer> startInstall(SplitInstallRequest splitInstallRequest) {
    // the result of this check is not used
    splitInstallRequest.getLanguages().isEmpty();
    List<Locale> languages = splitInstallRequest.getLanguages();
    // A null set skips the language check entirely.
    Set languageSet = moduleStore.getInstalledLanguages();
    if (languageSet != null) {
      Set hashSet = new HashSet();
      // Compares base language codes only, so a request for fr-CA counts as covered when "fr" is
      // installed, while full tags are what the service receives.
      for (Locale language : languages) {
        hashSet.add(language.getLanguage());
      }
      if (!languageSet.containsAll(hashSet)) {
        this.sessionStore.addRequestedModules(splitInstallRequest.getModuleNames());
        return service.startInstall(splitInstallRequest.getModuleNames(), toLanguageTags(splitInstallRequest.getLanguages()));
      }
    }
    Collection collection = this.moduleStore.getInstalledModules();
    Collection moduleNames = splitInstallRequest.getModuleNames();
    // Goes to the service if a module is missing or was requested before. For example, with {a,b}
    // installed and a request for [a] that was never recorded, the request takes the local branch.
    if (!collection.containsAll(moduleNames) || !Collections.disjoint(splitInstallRequest.getModuleNames(), this.sessionStore.getRequestedModules())) {
      // Recorded before delegating, so any later request that names these modules reaches the
      // service.
      this.sessionStore.addRequestedModules(splitInstallRequest.getModuleNames());
      return service.startInstall(splitInstallRequest.getModuleNames(), toLanguageTags(splitInstallRequest.getLanguages()));
    } else {
      // Handled locally: the service is not called and f_2.c(0) is returned at once.
      handler.post(new StartInstallTask(this, splitInstallRequest));
      return com.google.android.play.core.tasks.f_2.c(0);
    }
  }

  @Override
  public final synchronized void registerListener(SplitInstallListener splitInstallListener) {
    this.stateStore.registerListener(splitInstallListener);
  }

  @Override
  public final Set<String> getInstalledModules() {
    return this.moduleStore.getInstalledModules();
  }
}
