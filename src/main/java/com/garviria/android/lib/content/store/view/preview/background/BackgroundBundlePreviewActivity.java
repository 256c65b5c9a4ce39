/*
 * Shows the preview screen for background bundles on top of BaseBundlePreviewActivity, supplying
 * the background view model, analytics and an after-purchase policy. IntentFactory builds the
 * launch intents, and each one stores an AfterPurchaseAction ordinal under "arg_after_purchase",
 * which the activity reads back through the IntentExtraDelegate. Once view models are bound, a
 * true cancel value closes the preview. Each purchased product id then either leaves the screen
 * open or is returned to the caller before the activity finishes. Paging is driven from
 * onBundleChanged.
 */
package com.garviria.android.lib.content.store.view.preview.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garviria.android.lib.content.store.R;
import com.garviria.android.lib.content.store.domain.Bundle;
import com.garviria.android.lib.content.store.preview.UseCase;
import com.garviria.android.lib.content.store.preview.viewmodel.BundlePreviewViewModel;
import com.garviria.android.lib.content.store.view.Entrance;
import com.garviria.android.lib.content.store.view.preview.BaseBundlePreviewActivity;
import com.garviria.widget.delegate.IntentExtraDelegate;
import com.renrenex.analytics.AppLevelFrom;
import com.renrenex.analytics.BundleListSource;
import com.renrenex.analytics.ContentType;
import com.garviria.util.rxutil.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import k.g0.d.g_2;
import k.g0.d.s_2;
import k.g0.d.y;
import k.k0.h_2;

public final class BackgroundBundlePreviewActivity extends BaseBundlePreviewActivity {
    /**
     * Holds the AfterPurchaseAction ordinal read from the launch intent. The 0 given with the key
     * equals Stay's ordinal.
     */
    private final IntentExtraDelegate afterPurchaseOrdinal = new IntentExtraDelegate("arg_after_purchase", 0);
    /**
     * Map from view id to View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    /**
     * One-element array describing the afterPurchaseActionOrdinal property, filled in the static
     * block. Its entry is handed to the delegate on every read of the ordinal.
     */
    static final h_2[] propertyReferences;
    public static final BackgroundBundlePreviewActivity.IntentFactory companion;

    static {
        h_2[] properties = new h_2[1];
        s_2 property = new s_2(y.b(BackgroundBundlePreviewActivity.class), "afterPurchaseActionOrdinal",
                "getAfterPurchaseActionOrdinal()I");
        y.g(property);
        properties[0] = property;
        propertyReferences = properties;
        companion = new BackgroundBundlePreviewActivity.IntentFactory((g_2) null);
    }

    /**
     * Static bridge so the anonymous purchase Consumer in bindViewModels can reach the private
     * action.
     */
    public static final BackgroundBundlePreviewActivity.AfterPurchaseAction getAfterPurchaseActionOf(BackgroundBundlePreviewActivity activity) {
        return activity.getAfterPurchaseAction();
    }

    private final BackgroundBundlePreviewActivity.AfterPurchaseAction getAfterPurchaseAction() {
        // Maps the ordinal back by position: 0 gives Stay and 1 gives SetResultAndFinish.
        // Reordering the enum changes what existing intents mean, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return BackgroundBundlePreviewActivity.AfterPurchaseAction.values()[this.getAfterPurchaseActionOrdinal()];
    }

    @Override
    public void onBundleChanged() {
        int viewPagerId = R.id.viewPager;
        ViewPager viewPager = (ViewPager) this.findViewCached(viewPagerId);
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        // Without an adapter nothing is checked. With 100 pages at position 75, 100 - 75 - 1 = 24
        // pages remain, which is under 30, so loadMore runs. At position 60, 39 remain and nothing
        // happens.
        if (pagerAdapter != null) {
            ViewPager currentViewPager = (ViewPager) this.findViewCached(viewPagerId);
            int currentPosition = currentViewPager.getCurrentItem();
            // Load more bundles when fewer than 30 pages are left after the current one
            if (pagerAdapter.getCount() - currentPosition - 1 < 30) {
                this.getBackgroundBundleViewModel().loadMore();
            }
        }
    }

    @Override
    public void trackBundleView(Bundle bundle, String from) {
        // valueOf needs the stored use-case string to match a constant name exactly; otherwise it
        // throws IllegalArgumentException.
        UseCase useCase = UseCase.valueOf(this.getUseCase());
        String theme = bundle.getMeta().getTheme();
        if (useCase == UseCase.BackgroundPicker) {
            this.getEventSender().trackPickerBundleView(ContentType.Background.getValue(), bundle.getId(), theme);
        } else {
            String source;
            // For store views, the source follows the use case. Any use case not listed here, such
            // as AllBundles, is reported as the background list.
            switch (useCase) {
                case SearchedBundles:
                    source = BundleListSource.Search.getValue();
                    break;
                case SingleBundle:
                    source = BundleListSource.AppRoute.getValue();
                    break;
                default:
                    source = BundleListSource.BackgroundList.getValue();
                    break;
            }

            this.getEventSender().trackStoreBundleView(source, bundle.getId(), theme, ContentType.Background.getValue());
        }
    }

    @Override
    public BundlePreviewViewModel getBundlePreviewViewModel() {
        return this.getBackgroundBundleViewModel();
    }

    @Override
    public void bindViewModels() {
        // The base bindings run first, then the app view model, before this class adds its cancel
        // and purchase handling.
        super.bindViewModels();
        this.bindAppViewModel();
        this.getBackgroundBundleViewModel().getCancel().j(this, new Observer() {
            @Override
            public final void onChanged(Object o) {
                Boolean cancelled = (Boolean) o;
                if (cancelled) {
                    BackgroundBundlePreviewActivity.this.closePreview();
                }
            }
        });
        // Each product id from the purchase stream is checked against the launch policy. With
        // SetResultAndFinish, the id is returned under "result_product_id" with result code -1,
        // which is Activity.RESULT_OK, and the activity finishes. With Stay, nothing happens.
        RxUtils.prepare(this.getPurchaseViewModel().getPurchasedProductIds()).i1(new Consumer<String>() {
            @Override
            public final void accept(String productId) {
                boolean shouldFinish = BackgroundBundlePreviewActivity.getAfterPurchaseActionOf(BackgroundBundlePreviewActivity.this) == BackgroundBundlePreviewActivity.AfterPurchaseAction.SetResultAndFinish;
                if (shouldFinish) {
                    Activity activity = BackgroundBundlePreviewActivity.this;
                    Intent result = new Intent();
                    result.putExtra("result_product_id", productId);
                    activity.setResult(-1, result);
                    BackgroundBundlePreviewActivity.this.finish();
                }
            }
        });
    }

    private final int getAfterPurchaseActionOrdinal() {
        return ((Number) this.afterPurchaseOrdinal.getValue(this, propertyReferences[0])).intValue();
    }

    public static final Intent createAppRouteIntent(Context context, String bundleId, AppLevelFrom from, Entrance entrance) {
        return companion.createAppRouteIntent(context, bundleId, from, entrance);
    }

    /**
     * Each id is looked up once and the stored View is returned after that. A null result is
     * stored as well, so a missing view is looked up again on later calls.
     */
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Each method targets this activity, fills the shared extras through the base class's setup
     * helper with a fixed list source and use case, then adds the after-purchase ordinal. Only the
     * picker intent asks for the purchased id to be returned. Picker and search pass initial
     * bundle ids, while app-route and all-bundles pass null.
     */
    public static final class IntentFactory {
        public final Intent createPickerIntent(Context context, String bundleId, List<String> initialBundleIds) {
            Intent intent = new Intent(context, BackgroundBundlePreviewActivity.class);
            BaseBundlePreviewActivity.Companion.setupIntent$default(BaseBundlePreviewActivity.Companion, intent, AppLevelFrom.BackgroundPicker, BundleListSource.BackgroundList, Entrance.COLLAGE_EDITOR, bundleId, UseCase.BackgroundPicker, initialBundleIds, 0, 128, null);
            intent.putExtra("arg_after_purchase", BackgroundBundlePreviewActivity.AfterPurchaseAction.SetResultAndFinish.ordinal());
            return intent;
        }

        public final Intent createSearchIntent(Context context, String bundleId, List<String> initialBundleIds) {
            Intent intent = new Intent(context, BackgroundBundlePreviewActivity.class);
            BaseBundlePreviewActivity.Companion.setupIntent$default(BaseBundlePreviewActivity.Companion, intent, AppLevelFrom.HomePage, BundleListSource.Search, Entrance.MAIN_PAGE, bundleId, UseCase.SearchedBundles, initialBundleIds, 0, 128, null);
            intent.putExtra("arg_after_purchase", BackgroundBundlePreviewActivity.AfterPurchaseAction.Stay.ordinal());
            return intent;
        }

        public final Intent createAppRouteIntent(Context context, String bundleId, AppLevelFrom appLevelFrom, Entrance entrance) {
            Intent intent = new Intent(context, BackgroundBundlePreviewActivity.class);
            BaseBundlePreviewActivity.Companion.setupIntent$default(BaseBundlePreviewActivity.Companion, intent, appLevelFrom, BundleListSource.AppRoute, entrance, bundleId, UseCase.SingleBundle, null, 0, 192, null);
            intent.putExtra("arg_after_purchase", BackgroundBundlePreviewActivity.AfterPurchaseAction.Stay.ordinal());
            return intent;
        }

        public final Intent createAllBundlesIntent(Context context, String bundleId) {
            Intent intent = new Intent(context, BackgroundBundlePreviewActivity.class);
            BaseBundlePreviewActivity.Companion.setupIntent$default(BaseBundlePreviewActivity.Companion, intent, AppLevelFrom.HomePage, BundleListSource.BackgroundList, Entrance.MAIN_PAGE, bundleId, UseCase.AllBundles, null, 0, 192, null);
            intent.putExtra("arg_after_purchase", BackgroundBundlePreviewActivity.AfterPurchaseAction.Stay.ordinal());
            return intent;
        }

        private IntentFactory() {
        }

        public IntentFactory(g_2 constructorMarker) {
            this();
        }
    }

    public static enum AfterPurchaseAction {
        Stay,
        SetResultAndFinish;
    }
}
