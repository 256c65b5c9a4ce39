/*
 * Hosts the content store fragment and returns the user's sticker picks to the caller.
 * createIntent writes the app-from, entrance and max-selection extras as ints, and onCreate reads
 * them back, rebuilding the enums from their ordinals, then builds the fragment and may schedule a
 * VIP pop-up. The fragment reports back through the Listener callbacks, which either set an OK
 * result carrying the stickers or a cancelled result, and then finish. The view model is created
 * lazily on first use, and the pending pop-up lives in a CompositeDisposable that onDestroy
 * clears.
 */
package com.garviria.android.lib.content.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import garviria.android.renrenex.bundle.model.BundleItem;

import com.garviria.android.lib.content.store.R;
import com.garviria.android.lib.content.store.domain.ContentStoreViewModel;
import com.garviria.iap.UserIapRepository;
import com.garviria.subscription.VipPopUpActivity;
import com.garviria.widget.delegate.IntArgDelegate;
import com.common.analytics.AppLevelFrom;
import com.common.analytics.EventTracker;
import com.garviria.util.ServiceLocator;
import com.renrenex.util.config.FeatureToggle;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ContentStoreActivity extends FragmentActivity implements ContentStoreFragment.Listener {
    // Property metadata handed to the delegates below
    static final KProperty[] $$delegatedProperties;
    public static final ContentStoreActivity.Companion Companion;

    private final CompositeDisposable disposables;

    private final EventTracker eventTracker;
    private final IntArgDelegate appFromOrdinalDelegate;
    private final Lazy contentStoreViewModel;
    private Entrance entrance;

    private final FeatureToggle rolloutConfig;
    private final UserIapRepository userIapRepository;

    static {
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl viewModelProperty = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(ContentStoreActivity.class), "contentStoreViewModel",
                "getContentStoreViewModel()Lcom/garviria/android/lib/content/store/domain/ContentStoreViewModel;");
        Reflection.property1(viewModelProperty);
        properties[0] = viewModelProperty;
        PropertyReference1Impl appFromOrdinalProperty = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(ContentStoreActivity.class), "appFromOrdinal", "getAppFromOrdinal()I");
        Reflection.property1(appFromOrdinalProperty);
        properties[1] = appFromOrdinalProperty;
        // Index order matters: slot 0 is the view model property and slot 1 is appFromOrdinal,
        // which getAppFromOrdinal reads by that index.
        $$delegatedProperties = properties;
        Companion = new ContentStoreActivity.Companion(null);
    }

    /**
     * All fields are set here, before onCreate; the view model itself is not built yet, only its
     * unsynchronized Lazy, so it must first be read on one thread.
     */
    public ContentStoreActivity() {
        ContentStoreActivity$scope scope = new ContentStoreActivity$scope(this);
        this.contentStoreViewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                new ContentStoreActivity$viewModel(this, null, null, scope, null));
        eventTracker = (EventTracker) p.d.a.b.a.a.a(this).d().i()
                .g(Reflection.getOrCreateKotlinClass(EventTracker.class), null, null);
        // The key matches the extra that Companion.createIntent writes, with UnDefined's ordinal
        // passed as the fallback.
        appFromOrdinalDelegate = new IntArgDelegate("arg_app_from", AppLevelFrom.UnDefined.ordinal());
        disposables = new CompositeDisposable();
        ServiceLocator.Companion locator = ServiceLocator.Companion;
        rolloutConfig = locator.get(FeatureToggle.class, "subscription_rollout");
        userIapRepository = locator.get(UserIapRepository.class);
    }

    public static final Intent createIntent(Context context, AppLevelFrom appLevelFrom, Entrance entrance,
            int maxSelection) {
        return Companion.createIntent(context, appLevelFrom, entrance, maxSelection);
    }

    private final int getAppFromOrdinal() {
        return ((Number) appFromOrdinalDelegate.getValue(this, $$delegatedProperties[1])).intValue();
    }

    private final AppLevelFrom getAppFrom() {
        // The stored int indexes values() directly, so an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return AppLevelFrom.values()[getAppFromOrdinal()];
    }

    private final ContentStoreViewModel getContentStoreViewModel() {
        return (ContentStoreViewModel) contentStoreViewModel.getValue();
    }

    /**
     * Used by both the close button and back handling; no data Intent is attached.
     */
    public final void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This first read of the Lazy creates the view model, so it exists before the layout and
        // fragment are set up.
        getContentStoreViewModel().refreshEntrances();
        setContentView(R.layout.activity_content_store);

        Intent intent = getIntent();
        // Falls back to 30 when the extra is missing or there is no Intent.
        int maxSelection = intent != null ? intent.getIntExtra("arg_max_selection", 30) : 30;
        int mainPageOrdinal = Entrance.MAIN_PAGE.ordinal();
        Intent entranceIntent = getIntent();
        int entranceOrdinal = entranceIntent != null
                ? entranceIntent.getIntExtra("arg_entrance", mainPageOrdinal)
                : mainPageOrdinal;
        // Entrance is resolved from its ordinal the same way as the app-from value, and must be
        // set before shouldShowVipPopUp reads it further down.
        entrance = Entrance.values()[entranceOrdinal];
        ContentStoreFragment fragment = ContentStoreFragment.Companion.newInstance(getAppFrom(), entrance, maxSelection);

        FragmentTransaction transaction = getSupportFragmentManager().j();
        transaction.p(R.id.container, fragment);
        transaction.i();

        // The pop-up check runs after the fragment is set up, since it depends on the entrance
        // just resolved.
        if (shouldShowVipPopUp()) showVipPopUp();
    }

    @Override
    public void onStickersPicked(ArrayList<BundleItem> stickers) {
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("request_stickers", stickers);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCloseTapped() {
        // The two event labels let the tracker tell the close button apart from the device back
        // key.
        eventTracker.logEvent("editor", "tap");
        cancel();
    }

    @Override
    public void onBackPressed() {
        eventTracker.logEvent("editor", "tap device back");
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed VIP pop-up, so it neither holds nor starts from a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Example: with entrance COLLAGE_EDITOR and a subscription LiveData that holds no value yet,
     * subscribed becomes false, so the rollout toggle alone decides; any other entrance returns
     * false at once.
     */
    private final boolean shouldShowVipPopUp() {
        if (entrance != Entrance.COLLAGE_EDITOR) return false;
        Boolean subscribed = (Boolean) userIapRepository.getSubscriptionLiveData().getValue();
        if (subscribed == null) {
            subscribed = Boolean.FALSE;
        }
        boolean isSubscribed = subscribed;
        // The rollout check always uses StickerFirst, not the app-from value read from the Intent.
        return VipPopUpActivity.Companion.shouldShowVipPopup(rolloutConfig, AppLevelFrom.StickerFirst) && !isSubscribed;
    }

    // Opens the VIP pop-up one second after the store is shown
    private final void showVipPopUp() {
        Disposable disposable = Single.just(Unit.INSTANCE)
                .j(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public final void accept(Unit unit) {
                        Intent vipIntent = VipPopUpActivity.Companion.createIntent$default(
                                VipPopUpActivity.Companion, ContentStoreActivity.this,
                                AppLevelFrom.StickerFirst, null, 4, null);
                        ContentStoreActivity.this.startActivity(vipIntent);
                    }
                });
        // Adding it to disposables ties the delayed start to the activity's lifetime.
        DisposableKt.addTo(disposable, disposables);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Enums are sent as ordinals, so the writer and the reader in onCreate must agree on each
         * enum's constant order.
         */
        public final Intent createIntent(
                Context context,
                AppLevelFrom appLevelFrom,
                Entrance entrance,
                int maxSelection) {
            return new Intent(context, ContentStoreActivity.class)
                    .putExtra("arg_app_from", appLevelFrom.ordinal())
                    .putExtra("arg_entrance", entrance.ordinal())
                    .putExtra("arg_max_selection", maxSelection);
        }

        /**
         * The static initializer calls this constructor; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
