/*
 * Runs the home screen: a three-page ViewPager with the collage list at 0, the create screen at 1
 * and the sticker store at 2, opening on page 1. onCreate wires the view models, the pager and the
 * page listener, handles the launch intent action, then starts the version check, the first-open
 * restore popup, background refreshes and the feed and account-setup observers. Page selection
 * runs a one-shot action queued by showCreateScreen, showTelveRenPage or showStorePage, or else
 * logs analytics, and may ask for an in-app review. Subscriptions are split by lifetime:
 * lifecycleDisposables is disposed in onDestroy, stopDisposables is cleared in onStop and
 * pauseDisposables in onPause. Back presses go first to registered BackPressHandler listeners,
 * then return to page 1, and the activity only finishes from page 1.
 */
package com.garviria.renrenex.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.effect.preset.EffectRepository;
import app.effect.preset.EffectStore;
import app.lifecycle.AppDelegate;
import app.storage.StoragePermissionActivity;
import accountsetup.AccountSetupDialog;
import collage.EditorFlow;
import launcher.LauncherDialog;
import feed.mapper.FeedRepository;
import http.ApiEndpoints;
import url.UrlBuilder;
import notification.permission.NotificationPermissionTracker;
import session.PicUserSession;
import settingsmenu.SectionId;
import viewmodel.ExportTarget;
import viewmodel.ExportViewModel;

import com.garviria.common.CBNameValuePair;
import com.garviria.renrenex.PCInAppReviewManager;
import com.garviria.renrenex.SimpleWebActivity;
import com.garviria.renrenex.analytics.AnalyticsEvents;
import com.garviria.renrenex.analytics.EntryPoint;
import com.garviria.renrenex.auth.PicEditAccountActivity;
import com.garviria.renrenex.auth.PicLoginActivity;
import com.garviria.renrenex.bundle.model.BundleItem;
import com.garviria.renrenex.content.store.repository.SelectionRepository;
import com.garviria.renrenex.content.store.view.ContentStoreFragment;
import com.garviria.renrenex.content.store.view.ContentStoreFragment.StickerSelectionListener;
import com.garviria.renrenex.editor.protocol.EditorProtocol;
import com.garviria.renrenex.google_beta.R;
import com.garviria.renrenex.model.SchedulerProvider;
import com.garviria.renrenex.multipage.DrasaLorActivity;
import com.garviria.renrenex.telveren.view.TelveRenPagerFragment;
import com.garviria.renrenex.telveren.view.TelveRenView;
import com.garviria.renrenex.navmenu.NavMenuActivity;
import com.garviria.renrenex.photopicker.PhotoPickerConfig;
import com.garviria.renrenex.photopicker.PhotoPickerPath;
import com.garviria.renrenex.purchase.repository.PurchaseRepository;
import com.garviria.renrenex.sharemenu.ShareMenuActivity;
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity;
import com.garviria.renrenex.util.AppEnvironment.ParallelismConfig;
import com.garviria.renrenex.util.AppInitializeHelper;
import com.garviria.renrenex.util.PlatformInfo;
import com.garviria.renrenex.util.Analytics;
import com.garviria.renrenex.util.Analytics.AnalyticsEvent;
import com.garviria.typeface.source.BundleProvider;
import com.garviria.typeface.source.FontManager;
import com.garviria.util.ScreenUtils;
import com.garviria.util.ServiceLocator;
import com.garviria.util.DebugFlags;
import com.garviria.util.TwoFingerGestureFactory.UpgradeState;
import com.garviria.util.android.AppHolder;
import com.garviria.util.config.ConfigManager;
import com.garviria.util.config.ConfigPrefs;
import com.garviria.util.config.ConfigValues;
import com.garviria.util.debug.DebugKtKt;
import com.garviria.widget.view.DeactivatableViewPager;

import logging.EventLogger;
import core.HomeView;
import common.BackPressHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HomeActivity extends StoragePermissionActivity implements HomeView, StickerSelectionListener, TelveRenView {

    /**
     * Its collages stream is observed only to flag, through onFeedLoaded, that the feed arrived
     * while page 1 was showing.
     */
    private CollageListViewModel feedViewModel;
    private AccountSetupViewModel homePresenter;
    /**
     * Set by onFeedLoaded when the feed emits on page 1; onResume reads it to route the review
     * request through showPendingDialogs, so a tooltip can come first.
     */
    private boolean shouldShowTelveRen = false;
    /**
     * Label of the page the last review check ran for ("my collages", "home page" or "sticker
     * store"); saved with instance state and reported by logReviewPrompt.
     */
    private String ratingDialogPage = "";
    /**
     * While true, page selection skips the review check; the value survives recreation through
     * onSaveInstanceState and onCreate.
     */
    private boolean showingRatingDialog = false;
    private final PCInAppReviewManager inAppReviewManager = ServiceLocator.get(PCInAppReviewManager.class);
    private final ConfigManager configRepository = ServiceLocator.get(ConfigManager.class);
    private final AnalyticsEvents analytics = ServiceLocator.get(AnalyticsEvents.class);
    private final EventLogger eventTracker = ServiceLocator.get(EventLogger.class);
    private final SchedulerProvider schedulers = ServiceLocator.get(SchedulerProvider.class);
    private final EditorProtocol editorProtocol = ServiceLocator.get(EditorProtocol.class);
    /**
     * Disposed in onDestroy; holds the config-change listener and the effect, font and bundle
     * refreshes.
     */
    private final CompositeDisposable lifecycleDisposables = new CompositeDisposable();
    /**
     * Cleared in onStop, so a pending restore popup or review flow is dropped once the activity is
     * no longer visible.
     */
    private final CompositeDisposable stopDisposables = new CompositeDisposable();
    /**
     * Cleared in onPause; holds the version check and the posted page switches.
     */
    private final CompositeDisposable pauseDisposables = new CompositeDisposable();

    /**
     * Its target is set to Watermark before the restore popup and to Bundle when the user taps
     * restore; its save single decides whether the popup is shown.
     */
    ExportViewModel watermarkManager;

    DeactivatableViewPager pager;
    /**
     * Page selected before the current onPageSelected call; it is updated last there, so the
     * page-1 branch can tell which page was left. It starts at 1 to match the pager's initial
     * item.
     */
    int currentPage = 1;

    /**
     * One-shot actions: each is set just before switching to its page, and the next selection of
     * that page runs and clears it in place of the usual analytics.
     */
    Runnable pendingPage0Action;
    Runnable pendingPage1Action;
    Runnable pendingPage2Action;
    /**
     * Created on first addItem; onBackPressed asks these listeners in insertion order before the
     * pager handles the press.
     */
    List<BackPressHandler.Listener> pendingCollageItems;

    /**
     * Maps the page to its rating label (0 gives "my collages", 2 "sticker store", any other value
     * "home page"), stores it for logReviewPrompt and launches the review flow only when
     * Analytics.shouldRequestReview approves.
     */
    private void requestReviewForPage(int page) {
        ConfigManager configManager = ServiceLocator.get(ConfigManager.class);

        if (page == 0)
            ratingDialogPage = "my collages";
        else if (page == 2)
            ratingDialogPage = "sticker store";
        else
            ratingDialogPage = "home page";

        // Besides config and label, the check gets whether a share menu or DrasaLorActivity screen
        // is among the recent activities.
        if (Analytics.shouldRequestReview(HomeActivity.this,
            configManager.getCurrentConfig(), ratingDialogPage, hasShareOrEditorActivity())) {
            requestInAppReview();
        }
    }

    /**
     * Builds rootUrl + "account/set_email_password" with the session access token, a redirect URI
     * that the web view treats as close, and entry=pop_up.
     */
    private String buildSetEmailUrl() {
        String accessToken = PicUserSession.getInstance().getAccessToken();
        List<CBNameValuePair> list = new ArrayList<>();
        list.add(new CBNameValuePair("cb_access_token", accessToken));
        list.add(new CBNameValuePair("redirect_uri", "garviria://localhost/close_web_view"));
        list.add(new CBNameValuePair("entry", "pop_up"));
        return new UrlBuilder(ServiceLocator.get(ApiEndpoints.class).getRootUrl())
                .addPathSegment("account/set_email_password")
                .addParams(list)
                .build()
                .toString();
    }

    /**
     * Fixed three-page adapter; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's
     * fragment reaches RESUMED.
     */
    private static class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 3, so positions 0 to 2 each map to a fragment and the null return is
            // only for positions outside that range.
            Fragment frag = null;

            Bundle args = new Bundle();
            if (position == 0) {
                frag = new TelveRenPagerFragment();
            } else if (position == 1) {
                frag = new HomeFragment();
            } else if (position == 2) {
                // The store page is created with the home-page entry point and 50 as its numeric
                // argument.
                frag = ContentStoreFragment.newInstance(EntryPoint.HomePage, 50, false);
            }

            if (frag == null) {
                return null;
            }

            frag.setArguments(args);

            return frag;
        }
    }

    private SelectionRepository storeRepository;

    /**
     * Writes the social switch default only once: it is the inverse of the first-version-user flag
     * and is marked as a default. For example, a user new to this version gets false, and an
     * existing user gets true.
     */
    private void initSocialSwitch() {

        SharedPreferences preferences = ConfigPrefs.getPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        boolean isNewUser = DebugFlags.isFlagEnabled(getApplicationContext(), "key_first_version_user");

        eventTracker.log(this, "Social switch", "Is new user for this version: " + isNewUser);

        // only set the default when the switch has never been stored
        if (!preferences.contains("pref_key_social_switch")) {
            editor.putBoolean("pref_key_social_switch", !isNewUser);
            editor.putBoolean("pref_key_social_switch_is_default", true);
            editor.apply();
        }
    }

    /**
     * Passed by scrollToTop as the page-1 action, so that switch runs nothing and logs no back
     * analytics.
     */
    private static void noOp() { }

    /**
     * The list contents are ignored; only the timing matters, since the flag is set only if the
     * pager is on page 1 when the feed emits.
     */
    private void onFeedLoaded(List<?> collageStatuses) {
        if (pager.getCurrentItem() == 1) {
            shouldShowTelveRen = true;
        }
    }

    private void showAccountSetupDialog() {
        // Create an instance of the dialog fragment and show it
        AccountSetupDialog dialog = new AccountSetupDialog();
        dialog.show(getSupportFragmentManager(), "AccountSetupDialogFragment");
    }

    /**
     * Returns Unit because it is handed to a Kotlin function type; it opens the set-up dialog when
     * the view model asks for it.
     */
    private Unit onAccountSetupAccepted() {
        showAccountSetupDialog();
        return Unit.INSTANCE;
    }

    /**
     * Runs when the set-up dialog posts its fragment result: logs the tap and opens the set-email
     * web page in SimpleWebActivity.
     */
    private Unit openEmailPasswordSetup() {
        analytics.tapFacebookPopup();
        startActivity(SimpleWebActivity.createIntent(this, buildSetEmailUrl()));

        return Unit.INSTANCE;
    }

    /**
     * Used by doOnSubscribe: raises the flag that makes requestInAppReview return early, so two
     * flows cannot overlap.
     */
    private void beginReviewRequest(Disposable disposable) throws Exception {
        inAppReviewManager.setReviewFlowShown(true);
    }

    /**
     * Used by doFinally, so the flag drops after success, error or disposal alike.
     */
    private void endReviewRequest() throws Exception {
        inAppReviewManager.setReviewFlowShown(false);
    }

    /**
     * Success callback of the review flow: logs the prompt and the completion event.
     */
    private void onReviewCompleted() throws Exception {
        logReviewPrompt();
        Analytics.logEvent(AnalyticsEvent.InAppReviewCompleted);
    }

    private void observeFeedAndSetup() {
        // LiveData observation bound to this activity's lifecycle, so updates stop when it is
        // destroyed.
        feedViewModel.getCollages().observe(this, collageStatusList -> onFeedLoaded(collageStatusList));

        HomeActivityExtensionKt.observeAccountSetupViewModel(
            this,
            homePresenter,
            () -> onAccountSetupAccepted()
        );
        // The set-up dialog's button, also from a dialog restored with this activity.
        getSupportFragmentManager().setFragmentResultListener(AccountSetupDialog.REQUEST_KEY, this, (key, result) -> openEmailPasswordSetup());
    }

    /**
     * Builds the listener that tracks scroll states and, on each selection, runs pending actions,
     * logs navigation analytics and asks for a review.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            int scrollState = ViewPager.SCROLL_STATE_IDLE;
            int previousScrollState = ViewPager.SCROLL_STATE_IDLE;

            // True only when the last two states went DRAGGING then SETTLING, meaning the user
            // released a swipe. A programmatic smooth scroll starts from IDLE, so it reads false.
            private Boolean wasDragging() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Keeps the previous state so wasDragging can look at the last transition.
                previousScrollState = scrollState;
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Each page selection rechecks the review rules for the new page, unless a
                // restored rating dialog is flagged.
                if (!showingRatingDialog) {
                    requestReviewForPage(position);
                }

                // Pages 0 and 2 always report "swipe"; only page 1 works out the real source
                // below.
                String source = "swipe";
                switch (position) {
                    case 0:// my collage
                        if (pendingPage0Action != null) {
                            pendingPage0Action.run();
                            pendingPage0Action = null;
                        } else {
                            analytics.tapCreateTelveRen(source);
                        }
                        break;
                    case 1:// home page, editor
                        if (pendingPage1Action != null) {
                            pendingPage1Action.run();
                            pendingPage1Action = null;
                        } else {
                            // Without a drag, the return to page 1 came from code such as
                            // onBackPressed, so it is labelled as a device back tap.
                            source = wasDragging() ? "swipe" : "tap device back";

                            // From page 0 a back event is always logged. From page 2 it is logged
                            // only on a drag, because onBackPressed and
                            // onStickerSelectionCancelled already log their own store back event.
                            switch (currentPage) {
                                case 0:
                                    analytics.backMyCollage("create screen", source);
                                    break;
                                case 2:
                                    if (wasDragging()) {
                                        analytics.backStickerStore("create screen",source);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:// sticker store
                        if (pendingPage2Action != null) {
                            pendingPage2Action.run();
                            pendingPage2Action = null;
                        } else {
                            analytics.enterStickerStore(EntryPoint.HomePage.getEventValue());
                            analytics.tapCreateStickerStore(source);
                        }
                        break;
                }

                // Leaving the store page drops any sticker selection held in the shared
                // repository.
                if (position != 2) {
                    storeRepository.clearSelection();
                }

                // Must stay last: the page-1 branch above reads the page that was left.
                currentPage = position;
            }
        };
    }

    /**
     * Logs the prompt together with the page label and the current prompt count from Analytics for
     * the active config.
     */
    private void logReviewPrompt() {
        Analytics.logEvent(AnalyticsEvent.ReviewPromptShowed);
        ConfigManager configManager = ServiceLocator.get(ConfigManager.class);
        analytics.showRatingPopup(ratingDialogPage, Integer.toString(
                Analytics.getReviewPromptCount(HomeActivity.this, configManager.getCurrentConfig())));
    }

    /**
     * Starts effect and supported-effect refreshes without handling their results; holding them in
     * lifecycleDisposables cancels them in onDestroy.
     */
    private void subscribeSyncStates() {
        EffectRepository effectUpdates = ServiceLocator.get(EffectRepository.class);
        EffectStore supportedEffectStore = ServiceLocator.get(EffectStore.class);
        lifecycleDisposables.add(effectUpdates.refresh().subscribe());
        lifecycleDisposables.add(supportedEffectStore.refresh().subscribe());
    }

    private void subscribeStoreStates() {
        FontManager fontUpdates = ServiceLocator.get(FontManager.class);
        // firstElement takes only the first emission, so each font stream is read once and then
        // completes.
        lifecycleDisposables.add(fontUpdates.getFontUpdates().firstElement().subscribe());
        lifecycleDisposables.add(fontUpdates.getAllFonts().firstElement().subscribe());

        BundleProvider bundleProvider = ServiceLocator.get(BundleProvider.class);
        lifecycleDisposables.add(bundleProvider.subscribeChanges());
    }

    /**
     * Re-sends the currently held purchased item ids to the repository on the io scheduler. If the
     * value is not yet loaded and is null, nothing is sent.
     */
    private void migratePurchaseItems(){
        PurchaseRepository repo = ServiceLocator.get(PurchaseRepository.class);
        List<String> thirdPartyIds = (List<String>) repo.getPurchasedItems().getValue();

        if(thirdPartyIds != null){
            repo.updateItems(thirdPartyIds)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * Shows the restore popup at most once: the shown flag is saved before the dialog appears. A
     * first-session user without the flag gets it written, the Watermark target and the popup;
     * later launches skip it.
     */
    private void checkRestoreFirstOpen() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isRestorePopupShown = preferences.getBoolean("pref_restore_at_first_open", false);
        boolean isFirstSessionUser = DebugFlags.isFlagEnabled(
                getApplicationContext(), "pref_first_session_user");

        boolean shouldShowRestorePopup = isFirstSessionUser && !isRestorePopupShown;
        if (shouldShowRestorePopup) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_restore_at_first_open", true);
            editor.apply();
            watermarkManager.setTarget(ExportTarget.Watermark);
            showRestoreDialog();
        }
    }

    /**
     * The dialog is built first but shown only when the save single emits true; that subscription
     * lives in stopDisposables, so stopping the activity drops it.
     */
    private void showRestoreDialog() {

        final LauncherDialog dialog = LauncherDialog.create(
                getString(R.string.main_restore_title),
                getString(R.string.main_restore_text),
                getString(R.string.main_restore_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.tapRestorePopupButton("restore");
                        analytics.restorePurchases("restore popup");
                        // Choosing restore moves the export target from Watermark to Bundle.
                        watermarkManager.setTarget(ExportTarget.Bundle);
                    }
                },
                getString(R.string.main_restore_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.tapRestorePopupButton("later");
                    }
                }
        );

        stopDisposables.add(watermarkManager.getSaveSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            analytics.showRestorePopup();
                            ScreenUtils.showDialogFragment(HomeActivity.this, dialog, "home feed fragment");
                        }
                    }
                }));
    }

    /**
     * On page 1 the HomeFragment may show its tooltip. If it does, the review request waits for
     * the tooltip's dismissal; if not, the request runs at once, so the two never overlap.
     */
    private void showPendingDialogs() {
        boolean onHomePage = pager.getCurrentItem() == 1;
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f instanceof HomeFragment && onHomePage) {
                if (!((HomeFragment) f).showTelveRenTooltip(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        requestReviewForPage(pager.getCurrentItem());
                    }
                })) {
                    requestReviewForPage(pager.getCurrentItem());
                }
            }
        }
    }

    private void requestInAppReview() {
        // skip while a review flow is already in progress
        if (inAppReviewManager.getReviewFlowShown())
            return;

        // recordException reports any error, and the empty error consumer keeps it from reaching
        // RxJava's global error handler.
        stopDisposables.add(inAppReviewManager.showReviewFlow(this)
            .doOnSubscribe(this::beginReviewRequest)
            .doOnError(DebugKtKt::recordException)
            .doFinally(this::endReviewRequest)
            .subscribe(this::onReviewCompleted, throwable -> { }));
    }

    /**
     * Compares the installed version code and app version with stored values, then runs first-open
     * and upgrade work. Both subscribeOn and observeOn use the provider's main scheduler, and the
     * subscription sits in pauseDisposables.
     */
    private void checkVersionUpgrade() {

        pauseDisposables.add(Observable.fromCallable(new Callable<UpgradeState>() {
            @Override
            public UpgradeState call() throws Exception {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                int version = pInfo.versionCode;

                return ConfigPrefs.checkVersion(getApplicationContext(), version, PlatformInfo.getAppVersion());
            }
        })
        .subscribeOn(schedulers.getMainScheduler())
        .observeOn(schedulers.getMainScheduler())
        .subscribe(new Consumer<UpgradeState>() {

            @Override
            public void accept(UpgradeState checkVersion) throws Exception {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                // A first install or a fresh update restarts the event logger, resets the version
                // flags and clears the notification badge.
                if (checkVersion == UpgradeState.FirstVersion || checkVersion == UpgradeState.JustUpdated) {
                    ServiceLocator.get(EventLogger.class).initialize(HomeActivity.this);
                    Analytics.resetVersionFlags(editor);

                    // clean notification badge
                    editor.putBoolean("pref_has_notification_badge", false).apply();
                    ShortcutBadger.removeCount(HomeActivity.this);
                }

                // The key is read and written with this exact spelling, so it must stay unchanged
                // to match stored values.
                boolean isMigratePurchaseItems = preferences.getBoolean("perf_is_migrate_purchase_items", false);
                // The purchase migration runs once, on the first update that finds the flag unset.
                if (checkVersion == UpgradeState.JustUpdated && !isMigratePurchaseItems) {
                    migratePurchaseItems();
                    editor.putBoolean("perf_is_migrate_purchase_items", true);
                    editor.apply();
                }

                // These run after every check, whatever the upgrade state.
                countAppOpen();
                initSocialSwitch();
                initFirstLaunch();
            }
        }));
    }

    /**
     * Increments the open counter in the locator's SharedPreferences; with no stored value it
     * reads 0 and writes 1.
     */
    private void countAppOpen() {
        SharedPreferences preferences = ServiceLocator.get(SharedPreferences.class);
        SharedPreferences.Editor editor = preferences.edit();

        int times = preferences.getInt("pref_key_times_user_open_app", 0);
        editor.putInt("pref_key_times_user_open_app", times + 1);
        editor.apply();
    }

    private void initFirstLaunch() {
        String version = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("first_launch_version_name", "");

        // The user property is set only when a first-launch version was recorded.
        if (!version.isEmpty()) eventTracker.setUserProperty("first_launch_version", version);

        NotificationPermissionTracker tracker = new NotificationPermissionTracker(this, eventTracker);
        tracker.logPermissionStatus();
    }

    /**
     * Opens the nav menu at the settings section, reusing an instance already on top and skipping
     * the transition animation.
     */
    @Override
    public void onRefreshRequested() {
        Bundle bundle = new Bundle();
        bundle.putString("initial_page", SectionId.SETTINGS.getEventValue());
        startActivity(new Intent(this, NavMenuActivity.class)
                .putExtras(bundle)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(0, 0);
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        pager.setEnabled(enabled);
    }

    @Override
    public void onCollageOpened(long collageId) {
        // Opens the editor for the collage with the MY_BACKUP_COLLAGE flow label.
        Intent i = editorProtocol.createCollageIntent(this, collageId, EditorFlow.MY_BACKUP_COLLAGE.getLabel());
        startActivity(i);
    }

    @Override
    public void onCollageDeleted(@NonNull long collageId) {
        // Opens the share menu for the collage with the "collage preview" source.
        Intent i = ShareMenuActivity.createIntent(this, collageId, "collage preview");
        startActivity(i);
    }

    @Override
    public void onCollageShared(long collageId) {
        // Opens the editor for the collage with an empty flow label.
        Intent i = editorProtocol.createCollageIntent(this, collageId, "");
        startActivity(i);
    }


    /**
     * Scans the recent activity names for the share menu or DrasaLorActivity; the first match ends
     * the loop.
     */
    public boolean hasShareOrEditorActivity() {
        List<String> activities = ServiceLocator.get(AppDelegate.class).getRecentActivityNames();
        boolean hasActivity = false;

        for (String aName: activities) {
            if (aName.equals(ShareMenuActivity.class.getName()) || aName.equals(DrasaLorActivity.class.getName())) {
                hasActivity = true;
                break;
            }
        }
        return hasActivity;
    }

    /**
     * Enabling removes the listener from the back-press chain; disabling adds it, so it gets back
     * presses before the pager.
     */
    @Override
    public void setBackupEnabled(boolean enabled, @NonNull BackPressHandler.Listener item) {
        if(enabled) {
            removeItem(item);
        } else {
            addItem(item);
        }
    }

    public void showCreateScreen(final Runnable andThen) {
        // Set before the switch, so the page-1 branch of onPageSelected can run and clear it.
        this.pendingPage1Action = andThen;
        pager.setCurrentItem(1);
    }

    public void showTelveRenPage(final Runnable andThen) {
        // Posted to the main thread and held in pauseDisposables, so a pause before it runs
        // cancels the switch. A null action, as from the OPEN_MY_COLLAGES launch, makes page 0 log
        // its usual analytics.
        Disposable task = AppHolder.postOnMain(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                pendingPage0Action = andThen;
                pager.setCurrentItem(0, true);
                return Unit.INSTANCE;
            }
        });
        pauseDisposables.add(task);
    }

    public void showStorePage(final Runnable andThen) {
        // Same posting as showTelveRenPage, queuing the action for the store page.
        Disposable task = AppHolder.postOnMain(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                pendingPage2Action = andThen;
                pager.setCurrentItem(2, true);
                return Unit.INSTANCE;
            }
        });
        pauseDisposables.add(task);
    }

    @Override
    public void navigateFrom(@NonNull String extra) {
        // Opens login with the caller's origin in "from", reusing an instance on top, with no
        // transition animation.
        startActivity(new Intent(this, PicLoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("from", extra)
        );
        overridePendingTransition(0, 0);

    }

    @Override
    protected boolean needsStoragePermission() {
        // Tells StoragePermissionActivity that this screen needs storage permission.
        return true;
    }


    @Override
    public void onPageShown() {
        // Multi-select picker that leads into the editor with the FAST_MODE label, capped at 50
        // items with the configured parallelism, and starting a new editor session.
        PhotoPickerConfig config = new PhotoPickerConfig(
            PhotoPickerConfig.NoSelectionStrategy.ENABLE_SKIP,
            true,
            false,
            false,
            false,
            false,
            new PhotoPickerPath(
                "editor",
                java.util.Collections.singletonMap("StartEditorFrom", EditorFlow.FAST_MODE.getLabel())
            ),
            PhotoPickerConfig.SelectionConstraint.create(50, ParallelismConfig.getParallelism(), false),
            PhotoPickerConfig.SelectionMode.Multiple,
            true,
            false,
            true,
            false,
                PhotoPickerConfig.EditorSessionStrategy.NEW);


        startActivity(
                new Intent(this, PhotoPickerActivity.class).putExtra(
                        "params_photo_picker_config",
                        config));
    }

    @Override
    public void onStickersSelected(ArrayList<BundleItem> items) {
        // Hands the chosen stickers to the editor through an intent built by the editor protocol.
        Intent i = editorProtocol.createBundleItemsIntent(this, items);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup if the activity is already finishing after super.onCreate.
        if (isFinishing()) return;

        // clear feed when configuration updates
        lifecycleDisposables.add(configRepository.getConfigChanges()
            .subscribe(new Consumer<ConfigValues>() {
                @Override
                public void accept(ConfigValues configValues) throws Exception {
                    // clear the local cache
                    ServiceLocator.get(FeedRepository.class).release();
                }
            }));

        setContentView(R.layout.activity_homescreen);

        storeRepository = ServiceLocator.get(SelectionRepository.class);

        feedViewModel = ServiceLocator.getViewModel(CollageListViewModel.class, HomeActivity.this, null);
        homePresenter = ServiceLocator.getViewModel(AccountSetupViewModel.class, HomeActivity.this, null);
        // The view model's onCreate runs before observeFeedAndSetup subscribes to it below.
        homePresenter.onCreate();

        watermarkManager = ServiceLocator.get(ExportViewModel.class);

        pager = (DeactivatableViewPager)findViewById(R.id.home_viewpager);
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // A limit of 2 keeps all three pages attached from any position, so switching pages never
        // recreates fragments.
        pager.setOffscreenPageLimit(2);
        // Selected before the listener is added, so the initial page triggers no analytics or
        // review request.
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(createPageChangeListener());

        // The launch action is handled only on a fresh start; after recreation the rating fields
        // come back from saved state instead.
        if (savedInstanceState == null) {
            String intentAction = "";
            if ((getIntent() != null) && (getIntent().getAction() != null)) {
                intentAction = getIntent().getAction();
            }

            switch (intentAction) {
                case "renrenex.intent.action.OPEN_MY_COLLAGES":
                    showTelveRenPage(null);
                    break;
                case "renrenex.intent.action.SHOW_COLLAGE_SAVED_HINT":
                    // This action, an empty action and any unknown action leave the pager on page
                    // 1.
                    break;
            }
        } else {
            showingRatingDialog = savedInstanceState.getBoolean("key_showing_rating_dialog", false);
            ratingDialogPage = savedInstanceState.getString("key_rating_dialog_page", "");
        }

        // Upgrade handling and the restore popup run before the refresh subscriptions and
        // observers are set up.
        checkVersionUpgrade();

        checkRestoreFirstOpen();

        subscribeSyncStates();

        subscribeStoreStates();

        observeFeedAndSetup();

        ServiceLocator.get(EventLogger.class).logUpdateDefaultUserProperties();
    }

    @Override
    protected void onDestroy() {
        try {
            // Detaching the adapter releases its fragment references; any error here is ignored so
            // that disposal and super.onDestroy still run.
            if (pager != null) pager.setAdapter(null);

        } catch (Throwable e) {
        }
        // dispose, not clear: anything added afterwards is disposed at once.
        lifecycleDisposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear keeps the container usable, since pauses repeat while the activity lives.
        pauseDisposables.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs the notification permission status after any permission result, not only
        // notification requests.
        new NotificationPermissionTracker(this, eventTracker).logPermissionStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted to the pager's queue so it runs after the current frame; it shows the pending
        // tooltip or asks for a review right away.
        pager.post(new Runnable() {
            @Override
            public void run() {
                // shouldShowTelveRen is set only by a feed load while the home page is showing.
                if (shouldShowTelveRen) {
                    showPendingDialogs();
                } else {
                    requestReviewForPage(pager.getCurrentItem());
                }
            }
        });

        // The helper's initOnce is called on every resume.
        AppInitializeHelper.INSTANCE.initOnce();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a recreated activity keeps the rating state and label.
        outState.putBoolean("key_showing_rating_dialog", showingRatingDialog);
        outState.putString("key_rating_dialog_page", ratingDialogPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the options menu each time the activity becomes visible.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending restore popup and a running review flow subscription, which frees the
        // review flag through doFinally.
        stopDisposables.clear();
    }

    @Override
    public void dismissDialog() {
        // Opens the account edit screen, reusing an instance on top, with no transition animation.
        startActivity(new Intent(this, PicEditAccountActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        );
        overridePendingTransition(0, 0);
    }

    @Override
    public void scrollToTop() {
        // Returns to page 1 with an empty pending action, so no back analytics are logged for this
        // switch.
        showCreateScreen(() -> noOp());
    }

    @Override
    public void onStickerSelectionCancelled() {
        // Logs its own store back event. The page-1 branch logs one only after a drag, so this
        // switch is counted once.
        analytics.backStickerStore("create screen", "tap");
        pager.setCurrentItem(1, true);
    }

    @Override
    public void addItem(BackPressHandler.Listener pendingItem) {
        // Duplicates are allowed; the same listener may be added more than once.
        if(pendingCollageItems == null) {
            pendingCollageItems = new ArrayList<>();
        }

        pendingCollageItems.add(pendingItem);
    }

    @Override
    public void removeItem(BackPressHandler.Listener pendingItem) {
        if(pendingCollageItems == null){
            return;
        }

        // List.remove drops only the first matching entry; a listener that was never added is
        // ignored.
        pendingCollageItems.remove(pendingItem);
    }


    @Override
    public void onBackPressed() {
        // The first listener that returns true consumes the press, and later listeners are not
        // asked.
        if(pendingCollageItems != null) {
            for (BackPressHandler.Listener collageItem : pendingCollageItems) {
                if(collageItem.onBackPressed()) return;
            }
        }
        if (pager.getCurrentItem() == 2) {
            analytics.backStickerStore("create screen", "tap device back");
        }
        // Pages 0 and 2 go back to page 1; only page 1 lets the system handle back, and never
        // while already finishing.
        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1, true);
        } else if (!isFinishing()) {
            super.onBackPressed();
        }
    }
}
