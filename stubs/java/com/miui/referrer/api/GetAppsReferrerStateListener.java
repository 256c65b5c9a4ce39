// Stand-in for the Xiaomi GetApps install-referrer library (com.miui.referrer, not served by the
// registry), which AppsFlyer 6.9.0 uses only on Xiaomi devices after checking by reflection that
// the library is present. AppsFlyerLib.init links a listener class that implements this interface,
// so the JVM needs the interface to exist; only the interface is given, so the reflection check
// still finds the library absent and the Xiaomi referrer is never used.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
