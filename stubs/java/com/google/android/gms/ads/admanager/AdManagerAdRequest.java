// Stand-in for Google Mobile Ads (see ../AdListener): an Ad Manager request and its Builder.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Builder builder) {
        super(builder.customTargeting, builder.networkExtras);
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        /**
         * Only the single-value form is given; Google Mobile Ads also has
         * addCustomTargeting(String, List<String>).
         */
        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
