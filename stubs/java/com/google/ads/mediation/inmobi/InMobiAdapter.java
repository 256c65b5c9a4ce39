// Stand-in for the InMobi mediation adapter (com.google.ads.mediation:inmobi, not served): the
// class that names the adapter's extras in an ad request.
package com.google.ads.mediation.inmobi;

public final class InMobiAdapter {
    private InMobiAdapter() {}
}
