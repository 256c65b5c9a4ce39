// Stand-in for Google Play Billing's client (the real 5.1.0 library is on the class path, but
// under Robolectric there is no Play Store to bind to). It answers unpaid: it connects, lists
// no product details, and every purchase query returns nothing owned, until a test's own call
// to grant() adds a purchase. A purchase flow ends as cancelled: nobody can pay here.
// ShadowBillingClientBuilder makes BillingClient.newBuilder(...).build() return it.
package stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingClient extends BillingClient {

    /** Purchases a test has granted: purchase token -> (product type, purchase JSON). */
    private static final Map<String, String[]> owned = new ConcurrentHashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = ConnectionState.DISCONNECTED;

    public StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * A test's own call: the user owns productId (type BillingClient.ProductType.INAPP or SUBS),
     * acknowledged. Returns the purchase token. The purchase carries no signature.
     */
    public static String grant(String productId, String productType) {
        String token = "token-" + productId + "-" + System.nanoTime();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + Math.abs(token.hashCode()))
                    .put("packageName", "com.garviria.renrenex.google_beta")
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", true)
                    .put("autoRenewing", BillingClient.ProductType.SUBS.equals(productType));
            owned.put(token, new String[] {productType, json.toString()});
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /** A test's own call: back to unpaid. */
    public static void reset() {
        owned.clear();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static final BillingResult OK = result(BillingResponseCode.OK, "");

    private List<Purchase> purchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (type == null || type.equals(p[0])) {
                try {
                    list.add(new Purchase(p[1], ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    /** The product type a params object asks for (its only String field). */
    private static String typeOf(Object params) {
        // If no String field is found, the type is null, and the query then lists every owned
        // purchase, in-app and subscription alike.
        for (Field f : params.getClass().getDeclaredFields()) {
            if (f.getType() == String.class) {
                try {
                    f.setAccessible(true);
                    return (String) f.get(params);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener l) {
        // Connects at once and never fails, skipping the real client's CONNECTING state and its
        // service binding.
        state = ConnectionState.CONNECTED;
        main.post(() -> l.onBillingSetupFinished(OK));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Answers from this fixed list, not from the device's Play Store; any other feature gets
        // FEATURE_NOT_SUPPORTED with its name as the debug message.
        switch (feature) {
            case FeatureType.SUBSCRIPTIONS:
            case FeatureType.SUBSCRIPTIONS_UPDATE:
            case FeatureType.PRODUCT_DETAILS:
                return OK;
            default:
                return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "no payment here"), null));
        return OK;
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params,
            InAppMessageResponseListener l) {
        // The listener is never called, unlike with the real client.
        return OK;
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
            PriceChangeConfirmationListener l) {
        main.post(() -> l.onPriceChangeConfirmationResult(result(BillingResponseCode.USER_CANCELED, "")));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        boolean known = owned.containsKey(params.getPurchaseToken());
        main.post(() -> l.onAcknowledgePurchaseResponse(
                known ? OK : result(BillingResponseCode.ITEM_NOT_OWNED, "")));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        // Consuming removes the purchase whatever its type, so later queries no longer list it.
        boolean known = owned.remove(token) != null;
        main.post(() -> l.onConsumeResponse(
                known ? OK : result(BillingResponseCode.ITEM_NOT_OWNED, ""), token));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        main.post(() -> l.onProductDetailsResponse(OK, Collections.emptyList()));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        main.post(() -> l.onSkuDetailsResponse(OK, Collections.emptyList()));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(typeOf(params), l);
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        List<Purchase> list = purchases(type);
        main.post(() -> l.onQueryPurchasesResponse(OK, list));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        queryPurchaseHistoryAsync(typeOf(params), l);
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        // Only purchases still owned appear, so a consumed one is missing, while the real history
        // also keeps consumed purchases.
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : purchases(type)) {
            try {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> l.onPurchaseHistoryResponse(OK, records));
    }
}
