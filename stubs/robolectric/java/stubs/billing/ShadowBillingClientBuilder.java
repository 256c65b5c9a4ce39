// Robolectric shadow: BillingClient.newBuilder(context)...build() gives a StandInBillingClient
// (registered in src/test/resources/robolectric.properties, which also instruments the
// com.android.billingclient.api package so that it can be shadowed).
package stubs.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class ShadowBillingClientBuilder {
    @RealObject private BillingClient.Builder real;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return real;
    }

    @Implementation
    protected BillingClient.Builder enablePendingPurchases() {
        return real;
    }

    @Implementation
    protected BillingClient build() {
        // Only the listener is checked: unlike the real builder, build does not require
        // enablePendingPurchases to have been called.
        if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        return new StandInBillingClient(listener);
    }
}
