// Stand-in for Google Mobile Ads (see AdListener): an ad request with its custom targeting and
// the extras for mediation adapters.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.Collections;
import java.util.Map;

public class AdRequest {
    private final Map<String, String> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Map<String, String> customTargeting, Map<Class<?>, Bundle> networkExtras) {
        this.customTargeting = Collections.unmodifiableMap(customTargeting);
        this.networkExtras = Collections.unmodifiableMap(networkExtras);
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}
