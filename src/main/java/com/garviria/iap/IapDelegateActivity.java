/*
 * Runs a single in-app purchase as a short-lived screen and reports the outcome back to its
 * caller. Callers build the launch intent through createIntent, which stores the SKU, the origin
 * and the SKU type as extras. onCreate reads them and queries purchase history. For a non-empty
 * SKU it then starts a reactive chain that fetches SKU details, launches the billing purchase and
 * checks the purchase signature. An emission marks the user as paid and finishes with a result
 * intent, while every failure, including the PurchaseSuccess marker, goes through handleError. The
 * chain writes the price field, which is read later for analytics, and its subscriptions are
 * passed to disposables.
 */
package com.garviria.iap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.garviria.iap.model.SkuType;
import com.garviria.iap.store.PurchaseStore;
import com.garviria.widget.delegate.IntentExtra;
import com.garviria.widget.delegate.StringIntentExtra;
import com.renrenex.util.config.AppConfig;
import com.renrenex.util.rxutil.RxBindings;
import com.renrenex.util.rxutil.RxSchedulers;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.AppLevelFrom;
import app.core.analytics.ProductType;
import app.core.util.logging.ErrorLogger;
import app.features.iap.R;

import io.reactivex.functions.g_2;
import io.reactivex.v;

import java.util.Map;
import java.util.Set;

import k.g0.d.j_2;
import k.g0.d.s_2;
import k.g0.d.y;
import k.k0.h_2;

public final class IapDelegateActivity extends AppCompatActivity {
    private static final String PARAMS_FROM_WHERE;
    private static final String QUERYS_EXTRA_KEY;
    // Property references handed to the intent-extra delegates.
    static final h_2[] PROPERTIES;
    /**
     * These keys are assigned in the second static block; the literal keys given to the delegate
     * fields below must stay equal to them.
     */
    private static final String SKU_EXTRA_KEY;
    private static final String SKU_TYPE_EXTRA_KEY;

    /**
     * Set from the SKU details during startPurchase and stays 0 if that stage never runs; it is
     * read only when the watermark purchase is logged.
     */
    private float price;
    /**
     * Starts as Purchase in the constructor and is replaced by readSkuType in onCreate before the
     * details query uses it.
     */
    private SkuType skuType;
    /**
     * Reads the extra that buildIntent writes under SKU_EXTRA_KEY; an empty SKU makes onCreate
     * finish at once with a failure result.
     */
    private final StringIntentExtra skuProperty = new StringIntentExtra("key_sku", "");
    private final StringIntentExtra fromProperty = new StringIntentExtra("params_from_where", "");
    /**
     * buildIntent does not set this extra; whatever the delegate yields is copied into the success
     * result under QUERYS_EXTRA_KEY.
     */
    private final IntentExtra<Bundle> querysProperty = new IntentExtra<>("key_querys", new Bundle());
    private final AppConfig config = (AppConfig) p.d.f.a.d(AppConfig.class, null, null, 6, null);
    private final PCIabHelper billingHelper = (PCIabHelper) p.d.f.a.d(PCIabHelper.class, null, null, 6, null);
    private final PurchaseStore purchaseStore = (PurchaseStore) p.d.f.a.d(PurchaseStore.class, null, null, 6, null);
    private final ErrorLogger errorLogger = (ErrorLogger) p.d.f.a.d(ErrorLogger.class, null, null, 6, null);
    private final AnalyticsTracker analyticsTracker = (AnalyticsTracker) p.d.f.a.d(AnalyticsTracker.class, null, null, 6, null);
    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    public static final Companion intentFactory = new Companion(null);

    /**
     * Extends IllegalStateException so each outcome can travel down the reactive error channel;
     * handleError tells the cases apart by subclass, and PurchaseSuccess is one of them even
     * though it signals success.
     */
    public abstract static class IapError extends IllegalStateException {
        private IapError() {
        }

        public IapError(k.g0.d.g_2 marker) {
            this();
        }

        public static final class CanceledError extends IapError {
            public CanceledError() {
                super(null);
            }
        }

        public static final class GenericError extends IapError {
            public GenericError() {
                super(null);
            }
        }

        public static final class NetworkError extends IapError {
            public NetworkError() {
                super(null);
            }
        }

        public static final class ServiceUnavailableError extends IapError {
            public ServiceUnavailableError() {
                super(null);
            }
        }

        public static final class PurchaseSuccess extends IapError {
            public PurchaseSuccess() {
                super(null);
            }
        }

        public static final class InvalidPurchaseError extends IapError {
            public InvalidPurchaseError() {
                super(null);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final Intent buildIntent(Context context, AppLevelFrom appLevelFrom, String sku, SkuType skuType) {
            // The SKU type is stored as its enum ordinal, which readSkuType turns back into a
            // SkuType by indexing values().
            Intent putExtra = new Intent(context, IapDelegateActivity.class).putExtra(IapDelegateActivity.SKU_EXTRA_KEY, sku).putExtra(IapDelegateActivity.PARAMS_FROM_WHERE, appLevelFrom.getValue()).putExtra(IapDelegateActivity.SKU_TYPE_EXTRA_KEY, skuType.ordinal());
            return putExtra;
        }

        public Companion(k.g0.d.g_2 marker) {
            this();
        }
    }

    static {
        // One property reference per delegated extra; positions 0, 1 and 2 are the indexes that
        // getSku, getFromWhere and getQuerys use, so the array order must not change.
        s_2 skuRef = new s_2(y.b(IapDelegateActivity.class), "sku", "getSku()Ljava/lang/String;");
        y.g(skuRef);
        s_2 fromRef = new s_2(y.b(IapDelegateActivity.class), "from", "getFrom()Ljava/lang/String;");
        y.g(fromRef);
        s_2 querysRef = new s_2(y.b(IapDelegateActivity.class), "querys", "getQuerys()Landroid/os/Bundle;");
        y.g(querysRef);
        PROPERTIES = new h_2[]{skuRef, fromRef, querysRef};
    }

    public IapDelegateActivity() {
        SkuType defaultSkuType = SkuType.Purchase;
        this.skuType = defaultSkuType;
    }

    /**
     * Static bridges that let the anonymous callbacks and TrackPurchaseAction in startPurchase
     * reach this activity's private members.
     */
    public static final PCIabHelper access$getBillingHelper$p(IapDelegateActivity $this) {
        return $this.billingHelper;
    }

    public static final void access$finishWithResult(IapDelegateActivity $this, boolean success) {
        $this.finishWithResult(success);
    }

    public static final void access$handleError(IapDelegateActivity $this, Throwable th) {
        $this.handleError(th);
    }

    public static final void access$onPurchaseComplete(IapDelegateActivity $this) {
        $this.onPurchaseSuccess();
    }

    public static final void access$onOwnedPurchasesTracked(IapDelegateActivity $this) {
        $this.trackOwnedPurchases();
    }

    public static final void access$setPrice$p(IapDelegateActivity $this, float f2) {
        $this.price = f2;
    }

    public static final boolean access$validatePurchase(IapDelegateActivity $this, Purchase purchase) {
        return $this.verifySignature(purchase);
    }

    private final void showError(IapError result) {
        // Maps the error to a string resource; CanceledError, InvalidPurchaseError and any other
        // subclass get an empty message.
        String errorText = result instanceof IapError.ServiceUnavailableError ? getString(R.string.iab_service_unavailable) : result instanceof IapError.GenericError ? getString(R.string.iab_generic_error) : result instanceof IapError.NetworkError ? getString(R.string.iab_network_error) : result instanceof IapError.CanceledError ? "" : result instanceof IapError.InvalidPurchaseError ? "" : "";
        // Pressing OK finishes the activity with a failure result.
        AlertDialogFragment.newInstance((String) null, errorText, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                IapDelegateActivity.access$finishWithResult(IapDelegateActivity.this, false);
            }
        }).v0(getSupportFragmentManager(), "can not bind iab helper");
    }

    /**
     * Writes the watermark unlock flag; markPaidUser calls it only for the watermark SKU.
     */
    private final void applyWatermarkUnlock() {
        this.config.putBoolean("pref_watermark_unlock", true);
    }

    private final String getPublicKey() {
        String string;
        // Picks the signing key resource by comparing IapConfig.getFlavor against two flavor
        // names; any other flavor gets iab_pub_key_google.
        String flavor = IapConfig.getFlavor();
        if (k.m0.j_2.l("beta", flavor, true)) {
            string = getString(R.string.iab_pub_key_beta);
        } else if (k.m0.j_2.l("picparty", flavor, true)) {
            string = getString(R.string.iab_pub_key_picola);
        } else {
            string = getString(R.string.iab_pub_key_google);
        }
        return string;
    }

    private final void readSkuType() {
        Intent intent = getIntent();
        // Falls back to the Purchase ordinal when there is no intent; a stored ordinal outside the
        // enum's range makes the array lookup throw.
        this.skuType = SkuType.values()[intent != null ? intent.getIntExtra(SKU_TYPE_EXTRA_KEY, SkuType.Purchase.ordinal()) : SkuType.Purchase.ordinal()];
    }

    private final void finishWithResult(boolean success) {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; on success the caller receives the
        // SKU, the querys bundle and the origin under the same keys that buildIntent used.
        if (success) {
            Intent result = new Intent("renrenex.intent.action.IAP_SUCCESS").putExtra(SKU_EXTRA_KEY, getSku()).putExtra(QUERYS_EXTRA_KEY, getQuerys()).putExtra(PARAMS_FROM_WHERE, getFromWhere());
            setResult(-1, result);
        } else {
            setResult(0);
        }
        finish();
    }

    private final void handleError(Throwable e) {
        // Throwables that are not IapError are logged and reported as a generic error, and the
        // activity finishes with failure right away.
        if (!(e instanceof IapError)) {
            showError(new IapError.GenericError());
            this.errorLogger.logException(e);
            finishWithResult(false);
        } else if (e instanceof IapError.PurchaseSuccess) {
            // Delivered through the error channel, but ends the flow as a successful purchase.
            showThankYouToast();
            markPaidUser();
            finishWithResult(true);
        } else if (e instanceof IapError.CanceledError) {
            finishWithResult(false);
        } else {
            // Remaining IapErrors are logged and shown; the activity stays open until the dialog's
            // OK button finishes it.
            this.errorLogger.logException(e);
            showError((IapError) e);
        }
    }

    /**
     * Reached when the chain emits; unlike the PurchaseSuccess branch of handleError, it shows no
     * toast.
     */
    private final void onPurchaseSuccess() {
        markPaidUser();
        finishWithResult(true);
    }

    private final void startPurchase(final String sku) {
        // Stage one queries details for sku with the current skuType, picks a SkuDetails from the
        // returned map's values, throws if that is null and stores its b() value as price.
        v purchaseSingle = this.billingHelper.querySkuDetails(k.a0.l_2.b(sku), this.skuType).A(new io.reactivex.functions.k_2() {

            public final SkuDetails apply(Map<String, SkuDetails> it) {
                SkuDetails skuDetails = (SkuDetails) k.a0.l_2.D(it.values());
                if (skuDetails == null) {
                    throw new IllegalStateException(("Sku should not be null: " + sku).toString());
                }
                IapDelegateActivity.access$setPrice$p(IapDelegateActivity.this, skuDetails.b());
                return skuDetails;
            }

            @Override
            public Object apply(Object o) {
                return apply((Map<String, SkuDetails>) o);
            }
        }).u(new io.reactivex.functions.k_2() {

            // Stage two starts the billing purchase for those details, with this activity as host.
            public final v apply(SkuDetails it) {
                return IapDelegateActivity.access$getBillingHelper$p(IapDelegateActivity.this).purchase(IapDelegateActivity.this, it);
            }

            @Override
            public Object apply(Object o) {
                return apply((SkuDetails) o);
            }
        }).A(new io.reactivex.functions.k_2() {

            // Stage three checks the signature; verifySignature either returns true or throws
            // InvalidPurchaseError, so false never reaches the success consumer.
            public final boolean validate(Purchase purchase) {
                return IapDelegateActivity.access$validatePurchase(IapDelegateActivity.this, purchase);
            }

            @Override
            public Object apply(Object o) {
                return validate((Purchase) o);
            }
        });

        // Action handed to RxBindings.doOnSuccess; invoke runs trackOwnedPurchases and returns
        // k.y.a.
        final class TrackPurchaseAction extends k.g0.d.k_2 implements k.g0.c.a {
            public final void track() {
                IapDelegateActivity.access$onOwnedPurchasesTracked(IapDelegateActivity.this);
            }

            @Override
            public Object invoke() {
                track();
                return k.y.a;
            }

            TrackPurchaseAction() {
                super(0);
            }
        }

        // Wrapped by RxSchedulers.ioToMain, the success consumer completes the purchase and the
        // error consumer sends every failure to handleError; the subscription goes to disposables,
        // the same object onDestroy calls d() on.
        this.disposables.b(RxSchedulers.ioToMain(RxBindings.doOnSuccess(purchaseSingle, true, new TrackPurchaseAction())).K(new g_2<Boolean>() {

            @Override
            public final void d(Boolean it) {
                IapDelegateActivity.access$onPurchaseComplete(IapDelegateActivity.this);
            }
        }, new g_2<Throwable>() {

            @Override
            public final void d(Throwable it) {
                IapDelegateActivity.access$handleError(IapDelegateActivity.this, it);
            }
        }));
    }

    private final void trackOwnedPurchases() {
        // Saves the owned SKU set through purchaseStore, then logs analytics only when the
        // requested SKU is the watermark SKU.
        Set it = this.billingHelper.getOwnedSkus();
        this.purchaseStore.saveOwnedSkus(k.a0.l_2.e0(it));
        if (j_2.b(getSku(), "com.garviria.renrenex.watermark")) {
            this.analyticsTracker.logWatermarkPurchased();
            // The count is the owned-set size plus one, so 2 owned SKUs gives "3"; price is
            // whatever stage one stored, converted with String.valueOf.
            this.analyticsTracker.logPurchase("com.garviria.renrenex.watermark", ProductType.Watermark.getValue(), String.valueOf(it.size() + 1), getFromWhere(), String.valueOf(this.price));
        }
    }

    private final void showThankYouToast() {
        // Called only from the PurchaseSuccess branch of handleError.
        Toast.makeText(this, R.string.iab_purchase_success, 0).show();
    }

    private final void loadPurchaseHistory() {
        // History is always queried for the Purchase type, whatever skuType was requested.
        SkuType it = SkuType.Purchase;
        this.disposables.b(this.billingHelper.queryPurchases(it).H());
    }

    private final void markPaidUser() {
        // The watermark SKU also sets pref_watermark_unlock; every SKU sets is_paid_user.
        if (j_2.b(getSku(), "com.garviria.renrenex.watermark")) {
            applyWatermarkUnlock();
        }
        this.config.putBoolean("is_paid_user", true);
    }

    private final boolean verifySignature(Purchase purchase) {
        // Checks the purchase's a() and d() values against the flavor's public key through
        // Security.verifyPurchase; a failed check throws instead of returning false.
        if (Security.verifyPurchase(getPublicKey(), purchase.a(), purchase.d())) {
            return true;
        }
        throw new IapError.InvalidPurchaseError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        // readSkuType must run before startPurchase, because stage one passes skuType to the
        // details query.
        readSkuType();
        loadPurchaseHistory();
        // An empty SKU ends the screen with a failure result before any purchase starts.
        if (getSku().length() == 0) {
            finishWithResult(false);
        } else {
            startPurchase(getSku());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls d() on the object that startPurchase and loadPurchaseHistory passed their
        // subscriptions to.
        this.disposables.d();
    }

    static {
        // Used by buildIntent and finishWithResult; they equal the literals given to the delegate
        // fields, which read the same extras.
        SKU_EXTRA_KEY = "key_sku";
        PARAMS_FROM_WHERE = "params_from_where";
        QUERYS_EXTRA_KEY = "key_querys";
        SKU_TYPE_EXTRA_KEY = "key_sku_type";
    }

    public static final Intent createIntent(Context context, AppLevelFrom appLevelFrom, String sku, SkuType skuType) {
        // Static entry point for callers; it delegates to the Companion's buildIntent.
        return intentFactory.buildIntent(context, appLevelFrom, sku, skuType);
    }

    private final String getFromWhere() {
        // Each getter passes the PROPERTIES entry at the index fixed in the first static block: 0
        // for sku, 1 for from, 2 for querys.
        return (String) this.fromProperty.getValue(this, PROPERTIES[1]);
    }

    private final Bundle getQuerys() {
        return (Bundle) this.querysProperty.getValue(this, PROPERTIES[2]);
    }

    private final String getSku() {
        return (String) this.skuProperty.getValue(this, PROPERTIES[0]);
    }
}
