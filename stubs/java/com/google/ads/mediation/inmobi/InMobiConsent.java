// Stand-in for the InMobi mediation adapter (not served): holds the GDPR consent object that is
// handed to the InMobi SDK when it starts.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {
    private static JSONObject consentObject;

    private InMobiConsent() {}

    public static synchronized void updateGDPRConsent(JSONObject consent) {
        consentObject = consent;
    }

    public static synchronized JSONObject getConsentObj() {
        return consentObject;
    }
}
