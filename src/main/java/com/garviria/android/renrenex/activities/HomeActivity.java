/*
 * Runs the home screen: a three-page pager with TelveRenFragment at 0, HomeFeedFragment at 1
 * (logged as the create screen) and StoreFragment at 2, which opens on page 1 and returns to it on
 * back. Every page change goes through one listener that runs any action queued by the show...Then
 * methods, logs analytics and checks whether to prompt for a rating. The prompt is either an
 * in-app review or a rating dialog, chosen by a feature toggle. On create the activity checks for
 * an app update, may offer a one-time purchase restore, and watches collage thumbnails so that
 * resume can hold the rating check until the feed's own dialog is gone. Rx subscriptions sit in
 * three groups, cleared on pause, cleared on stop and disposed on destroy.
 */
package com.garviria.android.renrenex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import base.common.analytics.Analytics;
import base.common.analytics.AppLevelFrom;
import base.common.screen.model.Screen;
import base.common.screen.tracker.ScreenTracker;
import base.common.util.ComponentRegistry;
import base.common.util.PrefUtils;
import com.garviria.util.ServiceLocator;
import base.common.util.VersionStatus;
import base.common.util.logging.EventLogger;
import base.feature.config.remote.sync.RemoteConfigSync;
import base.feature.error.log.ErrorLogger;
import base.feature.purchase.PurchaseRepository;
import base.feature.store.ui.page.common.helper.StorePageHelper;

import garviria.android.renrenex.bundle.model.BundleItem;

import com.garviria.android.lib.content.store.view.StoreFragment;
import com.garviria.android.lib.content.store.view.StorePage;
import com.garviria.android.renrenex.InAppReviewManager;
import com.garviria.android.renrenex.helper.Defaults;
import com.garviria.android.renrenex.helper.FeedbackHelper;
import com.garviria.android.renrenex.helper.RatingHelper;
import com.garviria.android.renrenex.helper.purchase.PurchaseMigrator;
import com.garviria.android.renrenex.model.CollageLiveData;
import com.garviria.android.renrenex.model.CollageModel;
import com.garviria.android.renrenex.repository.CollageRepository;
import com.garviria.android.renrenex.tracking.ActivityTracker;
import com.garviria.android.renrenex.ui.BackHandler;
import com.garviria.android.renrenex.view.home.ConfirmDialogFragment;
import com.garviria.android.renrenex.view.home.TelveRenFragment;
import com.garviria.android.renrenex.view.home.feed.HomeFeedFragment;
import com.garviria.renrenex.google_beta.R;
import com.garviria.subscription.manager.PurchaseType;
import com.garviria.subscription.manager.SubscriptionManager;
import com.garviria.widget.DeactivatableViewPager;
import com.renrenex.util.config.AppConfig;
import com.renrenex.util.config.AppVersionHelper;
import com.renrenex.util.config.ConfigUpdate;
import com.renrenex.util.config.FeatureToggle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.o_2;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Also acts as the StoreFragment listener, so the store page can send the user back to page 1 or
 * start composing with the chosen stickers.
 */
public class HomeActivity extends BaseActivity implements StoreFragment.Listener {
    DeactivatableViewPager viewPager;
    /**
     * Each pending action is set just before the pager moves to its page; onPageSelected runs it
     * once and then nulls it, so a later swipe to that page logs a normal open instead.
     */
    Runnable pendingStoreAction;
    Runnable pendingTelveRenAction;
    Runnable pendingCameraAction;
    /**
     * Created on the first addBackHandler call; a null list means no handler was ever added.
     */
    List<BackHandler> backHandlers;
    SubscriptionManager subscriptionManager;

    /**
     * Kept so the cancel and key listeners can dismiss it and onPause can dismiss it if it is
     * still showing.
     */
    private f.a.a.f_2 ratingDialog;
    private StorePageHelper pageHelper;
    private CollageLiveData viewModel;

    /**
     * Set when thumbnails change while page 1 is showing; onResume reads it to route the rating
     * check through checkFragmentDialogs.
     */
    private boolean hasCollageUpdate = false;
    /**
     * Page label for rating analytics, written by showRatingIfNeeded and read later by
     * logReviewShown and the dialog listeners; it is saved across recreation.
     */
    private String ratingPage = "";
    /**
     * True while a rating dialog was taken down by onPause and not yet dismissed by the user, so
     * the next page change can show it again.
     */
    private boolean showingRatingDialog = false;

    private final FeatureToggle inAppReviewFlag = ServiceLocator.get(FeatureToggle.class, "android_inapp_review_rollout");
    private final InAppReviewManager inAppReviewManager = p.d.f.a.a(InAppReviewManager.class);
    private AppConfig appConfig = ServiceLocator.get(AppConfig.class);
    private Analytics analytics = p.d.f.a.a(Analytics.class);
    private CollageModel collageModel = ServiceLocator.get(CollageModel.class);

    /**
     * destroyDisposables lasts for the whole activity and is disposed in onDestroy; the stop and
     * pause groups are only cleared, so they can take new subscriptions after the activity
     * restarts.
     */
    private final CompositeDisposable destroyDisposables = new CompositeDisposable();
    private final CompositeDisposable stopDisposables = new CompositeDisposable();
    private final CompositeDisposable pauseDisposables = new CompositeDisposable();

    @Override protected boolean isRootActivity() {
        return true;
    }

    private void checkVersionUpdate() {
        // The subscription is held in pauseDisposables, so pausing before the check returns drops
        // its result.
        pauseDisposables.add(o_2
                .r0(new Callable<VersionStatus.Status>() {
                    @Override public VersionStatus.Status call() throws Exception {
                        // Reads this app's own package info to get the installed versionCode,
                        // which AppVersionHelper compares against its stored state.
                        final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 128);
                        return AppVersionHelper.checkVersion(getApplicationContext(), info.versionCode);
                    }
                }).m1(collageModel.getScheduler())
                .H0(collageModel.getScheduler())
                .i1(new Consumer<VersionStatus.Status>() {
                    @Override
                    public void accept(VersionStatus.Status res) throws Exception {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        // On a first install or a fresh update the rating prefs are reset and the
                        // notification badge flag and launcher badge count are cleared.
                        if (res == VersionStatus.Status.FirstVersion ||
                            res == VersionStatus.Status.JustUpdated) {

                            ComponentRegistry.get(EventLogger.class).onAppUpdated(HomeActivity.this);
                            RatingHelper.resetPrefs(editor);
                            editor.putBoolean("pref_has_notification_badge", false)
                                .apply();

                            ShortcutBadger.removeCount(HomeActivity.this);
                        }

                        // Purchase migration runs only after an update, and the
                        // perf_is_migrate_purchase_items flag keeps it to once per install even
                        // across later updates.
                        if (res == VersionStatus.Status.JustUpdated) {
                            if (!prefs.getBoolean("perf_is_migrate_purchase_items", false)) {
                                migratePurchaseItems();

                                editor.putBoolean("perf_is_migrate_purchase_items", true);
                                editor.apply();
                            }
                        }
                    }
                })
        );
    }

    /**
     * Maps the page to its analytics label (0 is "my collages", 2 is "sticker store", anything
     * else such as 1 is "home page") and stores it in ratingPage before RatingHelper decides. If a
     * prompt is due, the in-app review is used when the toggle is on and the rating dialog
     * otherwise.
     */
    private void showRatingIfNeeded(int currentPage) {
        AppConfig appConfig = ComponentRegistry.get(AppConfig.class);
        switch (currentPage) {
            case 0:
                ratingPage = "my collages";
                break;
            case 2:
                ratingPage = "sticker store";
                break;
            default:
                ratingPage = "home page";
                break;
        }
        if (RatingHelper.shouldShowPrompt(this, appConfig.getRatingThreshold(), ratingPage, hasShareOrPhotoActivity())) {
            if (inAppReviewFlag.isEnabled()) {
                requestInAppReview();
            } else {
                showRatingDialog(this, ratingPage);
            }
        }
    }

    /**
     * onReviewStart and onReviewEnd set and clear the reviewing flag that requestInAppReview
     * checks, so a second launch is ignored while a review is running.
     */
    private void onReviewStart(Disposable disposable) throws Exception {
        inAppReviewManager.setReviewing(true);
    }
    private void onReviewEnd() throws Exception {
        inAppReviewManager.setReviewing(false);
    }
    private void onReviewCompleted() throws Exception {
        logReviewShown();
        RatingHelper.logEvent(RatingHelper.Event.InAppReviewCompleted);
    }

    /**
     * Tied to this activity's lifecycle. Changes seen while another page is current do not set the
     * flag.
     */
    private void observeCollages() {
        viewModel.getThumbnails().observe(this, new Observer<List<CollageRepository.CollageThumbnail>>() {
            @Override public void onChanged(List<CollageRepository.CollageThumbnail> list) {
                if (viewPager.getCurrentItem() == 1) {
                    hasCollageUpdate = true;
                }
            }
        });
    }

    /**
     * Starts at 1 to match the first page set in onCreate; onPageSelected reads it as the page
     * being left before overwriting it.
     */
    private int currentPage = 1;

    /**
     * Builds each page's fragment on demand by position. The count of 3 must stay in step with the
     * positions used throughout the activity.
     */
    private static class HomePagerAdapter extends androidx.fragment.app.o_2 {
        HomePagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override public Fragment a(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();

            switch (position) {
                case 0:
                    fragment = new TelveRenFragment();
                    break;
                case 1:
                    fragment = new HomeFeedFragment();
                    break;
                case 2:
                    fragment = StoreFragment.newInstance(AppLevelFrom.HomePage, StorePage.MAIN_PAGE, 30);
                    break;
            }

            // Each created fragment gets an empty Bundle set as its arguments.
            if (fragment != null) fragment.setArguments(args);
            return fragment;
        }

        @Override public int getCount() {
            return 3;
        }
    }

    /**
     * Back on key release counts as a skip: it is logged and the dialog is dismissed. The listener
     * returns true for every key, so the dialog itself handles no keys.
     */
    private DialogInterface.OnKeyListener createKeyListener(final Context context, final String ratingPage) {
        return new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    analytics.logRatingDialogAction("skip", ratingPage);
                    RatingHelper.logEvent(RatingHelper.Event.ClickBackBtnCancel);
                    ratingDialog.dismiss();
                }

                return true;
            }
        };
    }

    /**
     * Logs the feedback choice and opens the feedback screen with the given context.
     */
    private f.a.a.f_2.m_2 createFeedbackListener(final Context context, final String ratingPage) {
        return new f.a.a.f_2.m_2() {
            @Override
            public void a(f.a.a.f_2 dialog, f.a.a.b which) {
                analytics.logRatingDialogAction("uservoice", ratingPage);
                FeedbackHelper.openFeedback(context);
                RatingHelper.logEvent(RatingHelper.Event.ClickFeedbackBtn);
            }
        };
    }

    /**
     * Runs on any dismissal, so whether the user rated, skipped or gave feedback, the dialog is
     * not shown again on the next page change.
     */
    private f.a.a.f_2.m_2 createRatingDismissListener() {
        return new f.a.a.f_2.m_2() {
            @Override
            public void a(f.a.a.f_2 dialog, f.a.a.b which) {
                showingRatingDialog = false;
                ratingPage = "";
            }
        };
    }

    /**
     * A cancel, such as a tap outside, is logged as a skip with its own RatingHelper event before
     * the dialog is dismissed.
     */
    private DialogInterface.OnCancelListener createCancelListener(final String ratingPage) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                analytics.logRatingDialogAction("skip", ratingPage);
                RatingHelper.logEvent(RatingHelper.Event.ClickOutsideCancel);
                ratingDialog.dismiss();
            }
        };
    }

    /**
     * Tries the Play Store app through a market: URI first; if no activity can handle it, the
     * exception is logged and the web store page is tried, with a second failure only logged.
     */
    private f.a.a.f_2.m_2 createRateListener(final String ratingPage) {
        return new f.a.a.f_2.m_2() {
            @Override public void a(f.a.a.f_2 dialog, f.a.a.b which) {
                analytics.logRatingDialogAction("rate", ratingPage);
                RatingHelper.logEvent(RatingHelper.Event.ClickRateBtn);

                String url = String.format("market://details?id=%s", "com.garviria.renrenex.google_beta");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                } catch (Exception e) {
                    ComponentRegistry.get(EventLogger.class).logException(e);
                    try {
                        url = String.format("http://play.google.com/store/apps/details?id=%s", "com.garviria.renrenex.google_beta");
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                    } catch (Exception e1) {
                        ComponentRegistry.get(EventLogger.class).logException(e1);
                    }
                }
            }
        };
    }

    /**
     * Keeps the last two scroll states so onPageSelected can tell a drag-and-settle swipe from a
     * programmatic move, such as the one onBackPressed makes.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            int previousState = ViewPager.SCROLL_STATE_IDLE;
            int currentState = ViewPager.SCROLL_STATE_IDLE;

            // A drag followed by settling means the page was swiped
            private Boolean wasSwiped() {
                return (previousState == ViewPager.SCROLL_STATE_DRAGGING && currentState == ViewPager.SCROLL_STATE_SETTLING);
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageScrollStateChanged(int state) {
                previousState = currentState;
                currentState = state;
            }

            @Override public void onPageSelected(int position) {
                String method;
                // A dialog taken down by onPause is shown again on the first page change only when
                // the in-app review toggle is off; otherwise a fresh check is made for the new
                // page.
                if (showingRatingDialog) {
                    if (inAppReviewFlag.isDisabled()) showRatingDialog(HomeActivity.this, ratingPage);
                } else {
                    showRatingIfNeeded(position);
                }

                switch (position) {
                    case 0:
                        if (pendingTelveRenAction != null) {
                            pendingTelveRenAction.run();
                            pendingTelveRenAction = null;
                        } else {
                            analytics.logOpenTelveRen("swipe");
                        }
                        break;

                    case 1:
                        analytics.logCreateScreenShown();
                        if (pendingCameraAction != null) {
                            pendingCameraAction.run();
                            pendingCameraAction = null;
                        } else {
                            // Pages arrive at 1 either by a swipe or through onBackPressed, so
                            // anything that is not a swipe is logged as a device back tap.
                            method = wasSwiped() ? "swipe" : "tap device back";

                            if (currentPage == 0) {
                                analytics.logLeaveTelveRen("create screen", method);
                            } else if (currentPage == 2) {
                                // Leaving the store by back is already logged in onBackPressed, so
                                // only swipes are logged here.
                                if (wasSwiped()) {
                                    analytics.logLeaveStore("create screen", method);
                                }
                            }
                        }
                        break;

                    case 2:
                        if (pendingStoreAction != null) {
                            pendingStoreAction.run();
                            pendingStoreAction = null;
                        } else {
                            analytics.logStoreEntry(AppLevelFrom.HomePage.getValue());
                            analytics.logOpenStore("swipe");
                        }
                        break;
                }

                // Tells the store helper when the store page is not the selected one.
                if (position != 2) pageHelper.onPageLeft();

                // Updated last so the switch above still sees the page being left.
                currentPage = position;
            }
        };
    }

    /**
     * Logs the prompt event and the current prompt count for the page in ratingPage, using the
     * same threshold that showRatingIfNeeded passes in.
     */
    private void logReviewShown() {
        RatingHelper.logEvent(RatingHelper.Event.ReviewPromptShowed);
        AppConfig appConfig = ComponentRegistry.get(AppConfig.class);
        analytics.logRatingPromptShown(ratingPage, Integer.toString(RatingHelper.getPromptCount(this, appConfig.getRatingThreshold())));
    }

    /**
     * Takes the current value of the purchased-items data; when it is null nothing is migrated.
     */
    private void migratePurchaseItems() {
        List purchaseBundles = (List) ServiceLocator
            .get(PurchaseRepository.class)
            .getPurchasedItems()
            .getValue();

        if (purchaseBundles != null) {
            io.reactivex.b
            .k(emitter -> new PurchaseMigrator().migrate(purchaseBundles))
            .y(io.reactivex.schedulers.Schedulers.io())
            .u();
        }
    }

    /**
     * Runs only for a first-session user whose pref_restore_at_first_open flag is not yet set. The
     * flag is written before the restore starts, so this happens at most once. The watermark
     * purchase is restored at once, and the bundle restore is offered through a dialog.
     */
    private void restoreIfFirstSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean restoredBefore = !prefs.getBoolean("pref_restore_at_first_open", false);
        if (PrefUtils.getBoolean(getApplicationContext(), "pref_first_session_user") && restoredBefore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_restore_at_first_open", true);
            editor.apply();

            subscriptionManager.restorePurchases(PurchaseType.Watermark);
            showRestoreDialog();
        }
    }

    /**
     * Logs leaving the store by tap, then animates back to page 1.
     */
    @Override
    public void onBackToCreateScreen() {
        analytics.logLeaveStore("create screen", "tap");
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Starts the compose screen with the chosen stickers passed as request_stickers.
     */
    @Override
    public void onStickersSelected(ArrayList<BundleItem> bundleItems) {
        Intent intent = new Intent(this, PhotoProtoActivity.class)
            .setAction("com.garviria.renrenex.action.compose")
            .putParcelableArrayListExtra("request_stickers", bundleItems);
        startActivity(intent);
    }

    @Deprecated
    private void showRatingDialog(Context context, String ratingPage) {
        f.a.a.f_2.d_2 builder = new f.a.a.f_2.d_2(context)
            .D(f.a.a.o_2.ALWAYS)
            .d(false)
            .e(true)
            .E(R.string.dialog_request_ratings_title)
            .g(R.string.dialog_request_ratings_message)
            .z(R.color.accent)
            .A(R.string.dialog_request_ratings_give_stars)
            .x(createRateListener(ratingPage))
            .s(R.color.mono_br30)
            .t(R.string.dialog_request_ratings_give_feedback)
            .w(createFeedbackListener(context, ratingPage))
            .q(createKeyListener(context, ratingPage))
            .c(createCancelListener(ratingPage))
            .v(createRatingDismissListener());
        ratingDialog = builder.C();
        logReviewShown();
    }

    private void showRestoreDialog() {
        // The dialog is built up front, but it is only shown if shouldShowRestore later emits
        // true. The positive button starts a bundle restore and both buttons log the user's
        // choice.
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                getString(R.string.main_restore_title),
                getString(R.string.main_restore_text),
                getString(R.string.main_restore_positive),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        analytics.logRestoreDialogAction("restore");
                        analytics.logRestoreStart("restore popup");
                        subscriptionManager.restorePurchases(PurchaseType.Bundle);
                    }
                },
                getString(R.string.main_restore_negative),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        analytics.logRestoreDialogAction("later");
                    }
                }
        );
        // Held in stopDisposables, so a stop before the answer arrives means no dialog is shown.
        stopDisposables.add(subscriptionManager
            .shouldShowRestore()
            .M(io.reactivex.schedulers.Schedulers.io())
            .C(AndroidSchedulers.mainThread())
            .J(new Consumer<Boolean>() {
                @Override public void accept(Boolean shouldShow) throws Exception {
                    if (shouldShow) {
                        analytics.logRestoreDialogShown();
                        Defaults.showDialog(
                            HomeActivity.this,
                            dialog,
                            "home feed fragment"
                        );
                    }
                }
            })
        );
    }

    /**
     * Only HomeFeedFragment takes part. If it shows a pending dialog, the rating check waits for
     * that dialog's dismissal so two prompts do not overlap; if it has none, the check runs now.
     */
    private void checkFragmentDialogs() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HomeFeedFragment) {
                // if the fragment shows no other dialog,
                // check right away whether to show rating.
                if (!((HomeFeedFragment) fragment)
                    .showPendingDialog(new PopupWindow.OnDismissListener() {
                        @Override public void onDismiss() {
                            // after the other dialog was dismissed
                            showRatingIfNeeded(viewPager.getCurrentItem());
                        }
                    })) {
                    showRatingIfNeeded(viewPager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Returns early while a review is flagged as running. The chain is held in stopDisposables,
     * and errors go to ErrorLogger.
     */
    private void requestInAppReview() {
        if (inAppReviewManager.isReviewing()) return;

        stopDisposables.add(
            inAppReviewManager.launchReview(this)
                .p((disposable) -> onReviewStart(disposable))
                .n(ErrorLogger::log)
                .m(() -> onReviewEnd())
                .v(() -> onReviewCompleted())
        );
    }

    /**
     * Handlers are asked in the order they were added, and the first to return true consumes the
     * back press.
     */
    public void addBackHandler(BackHandler backHandler) {
        if (this.backHandlers == null)
            this.backHandlers = new ArrayList<>();

        this.backHandlers.add(backHandler);
    }

    public void removeBackHandler(BackHandler backHandler) {
        if (this.backHandlers == null) return;

        this.backHandlers.remove(backHandler);
    }

    /**
     * True when the activity tracker lists a ShareMenuActivity or PhotoProtoActivity name;
     * RatingHelper gets this as one of its inputs.
     */
    public boolean hasShareOrPhotoActivity() {
        List<String> allActivities = ComponentRegistry.get(ActivityTracker.class).getActivityNames();
        for (String activityName : allActivities) {
            if (activityName.equals(ShareMenuActivity.class.getName()) || activityName.equals(PhotoProtoActivity.class.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The action is stored before the page changes so onPageSelected finds it and runs it in place
     * of the default analytics.
     */
    public void showCameraPageThen(Runnable action) {
        pendingCameraAction = action;
        viewPager.setCurrentItem(1);
    }

    /**
     * Sets the pending action and moves with animation to page 0. Passing null, as onCreate does,
     * leaves onPageSelected to log a normal open.
     */
    public void showTelveRenThen(Runnable action) {
        e.j_2.d(new Callable<Void>() {
            @Override public Void call() throws Exception {
                pendingTelveRenAction = action;
                viewPager.setCurrentItem(0, true);
                return null;
            }
        }, e.j_2.k);

    }

    /**
     * Same pattern as showTelveRenThen, for the store page at position 2.
     */
    public void showStoreThen(Runnable action) {
        e.j_2.d(new Callable<Void>() {
            @Override public Void call() throws Exception {
                pendingStoreAction = action;
                viewPager.setCurrentItem(2, true);
                return null;
            }
        }, e.j_2.k);
    }

    /**
     * Registered handlers go first. After that, back from page 0 or 2 returns to page 1, and only
     * back on page 1 reaches the default behavior; the isFinishing check stops a second back press
     * while the activity is already finishing.
     */
    @Override
    public void onBackPressed() {
        if (backHandlers != null) {
            for (BackHandler handler : backHandlers) {
                if (handler.onBackPressed()) return;
            }
        }

        if (viewPager.getCurrentItem() == 2) {
            analytics.logLeaveStore("create screen", "tap device back");
        }
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, true);
        } else {
            if (isFinishing()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is set before the isFinishing check, and the check stops the rest of the
        // setup if the activity is already finishing.
        super.onCreate(savedInstanceState);
        ScreenTracker.setScreen(Screen.HOME.getValue());

        if (isFinishing()) {
            return;
        }

        // Each remote config update triggers a RemoteConfigSync refresh for as long as the
        // activity exists.
        destroyDisposables.add(appConfig.observeUpdates().i1(new Consumer<ConfigUpdate>() {
            @Override
            public void accept(ConfigUpdate update) throws Exception {
                ServiceLocator.get(RemoteConfigSync.class).refresh();
            }
        }));

        setContentView(R.layout.activity_homescreen);
        pageHelper = ServiceLocator.get(StorePageHelper.class);
        viewModel = ServiceLocator.getViewModel(CollageLiveData.class, this, null);
        subscriptionManager = p.d.f.a.a(SubscriptionManager.class);

        viewPager = (DeactivatableViewPager) findViewById(R.id.home_viewpager);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 on each side keeps every fragment alive, so the store and
        // collage pages keep their state while off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);
        viewPager.c(createPageChangeListener());

        // Intent actions are handled only on a fresh start, so recreation does not jump to the
        // collage page again. Recreation restores the rating dialog state saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                final String action = getIntent().getAction() != null ? getIntent().getAction() : "";

                switch(action) {
                    case "renrenex.intent.action.OPEN_MY_COLLAGES":
                        showTelveRenThen(null);
                        break;
                    case "renrenex.intent.action.SHOW_COLLAGE_SAVED_HINT":
                    default:
                        break;
                }
            }
        } else {
            showingRatingDialog = savedInstanceState.getBoolean("key_showing_rating_dialog", false);
            ratingPage = savedInstanceState.getString("key_rating_dialog_page", "");
        }

        // These checks run on every creation, recreation included; each guards itself with stored
        // flags or prefs.
        checkVersionUpdate();
        restoreIfFirstSession();
        observeCollages();

        ComponentRegistry.get(EventLogger.class).onHomeCreated();
    }

    @Override
    protected void onDestroy() {
        try {
            // Detaching the adapter here lets the pager release the page fragments before the
            // activity goes away; anything thrown is ignored.
            if (viewPager != null) viewPager.setAdapter(null);
        } catch (Throwable e) {
        }

        destroyDisposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the version check if it is still pending. A rating dialog still showing is
        // dismissed but marked as showing, so it can come back on a page change and survive
        // recreation.
        pauseDisposables.clear();

        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
            showingRatingDialog = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.onResumed();

        // Posted to the pager so the check runs after onResume has returned, on the current page.
        // A collage change seen on page 1 sends the check through the feed's pending dialogs
        // first.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (hasCollageUpdate) {
                    checkFragmentDialogs();
                } else {
                    showRatingIfNeeded(viewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("key_showing_rating_dialog", showingRatingDialog);
        outState.putString("key_rating_dialog_page", ratingPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the options menu to be rebuilt each time the activity becomes visible.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the restore dialog check and any in-app review chain; onReviewEnd is not part of
        // this, so the reviewing flag is left as it was.
        stopDisposables.clear();
    }
}
