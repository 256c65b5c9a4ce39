/*
 * Full-screen subscription popup for non-VIP users. On create it either reports the popup shown or
 * finishes at once for a VIP user, then adds the content fragment and observes the view model's
 * action stream. A start-subscribe action shows a progress dialog and launches the purchase
 * activity with request code 100. A successful result refreshes the repository, records success
 * and opens the welcome screen; a failed one only hides the dialog. Every exit goes through
 * finishWithAction, which returns the action's ordinal, and dependencies are resolved lazily on
 * first use.
 */
package com.garviria.subscription;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.garviria.common.logging.CrashReport;
import com.garviria.iap.IapDelegateActivity;
import com.garviria.iap.model.ProductType;
import com.garviria.repository.IUserIapRepository;
import com.garviria.subscription.welcome.VipWelcomeActivity;
import com.garviria.utils.FormatHelper;
import com.garviria.widget.delegate.StringPreference;
import com.renrenex.analytics.AppLevelFrom;
import com.renrenex.analytics.EventSender;
import com.renrenex.analytics.PurchaseType;
import com.renrenex.util.ConfigProvider;
import com.renrenex.util.DialogUtils;
import com.renrenex.util.config.FeatureToggle;
import com.renrenex.util.livedata.LiveDataUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class VipPopUpActivity extends FragmentActivity {

    /**
     * References in the order bundleId, customFrom, viewModel, userIapRepository, eventSender,
     * processingDialog; the getters index into this array, so the order must stay in step with
     * them.
     */
    static final KProperty[] delegatedProperties;
    public static final Companion Companion;

    static {
        KProperty[] properties = new KProperty[6];
        PropertyReference1Impl bundleIdProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "bundleId", "getBundleId()Ljava/lang/String;");
        Reflection.property1(bundleIdProperty);
        properties[0] = bundleIdProperty;
        PropertyReference1Impl customFromProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "customFrom", "getCustomFrom()Ljava/lang/String;");
        Reflection.property1(customFromProperty);
        properties[1] = customFromProperty;
        PropertyReference1Impl viewModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "viewModel", "getViewModel()Lcom/garviria/subscription/VipSubscriptionViewModel;");
        Reflection.property1(viewModelProperty);
        properties[2] = viewModelProperty;
        PropertyReference1Impl userIapRepositoryProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "userIapRepository", "getUserIapRepository()Lcom/garviria/repository/IUserIapRepository;");
        Reflection.property1(userIapRepositoryProperty);
        properties[3] = userIapRepositoryProperty;
        PropertyReference1Impl eventSenderProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "eventSender", "getEventSender()Lcom/renrenex/analytics/EventSender;");
        Reflection.property1(eventSenderProperty);
        properties[4] = eventSenderProperty;
        PropertyReference1Impl processingDialogProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VipPopUpActivity.class), "processingDialog", "getProcessingDialog()Landroid/app/ProgressDialog;");
        Reflection.property1(processingDialogProperty);
        properties[5] = processingDialogProperty;
        delegatedProperties = properties;
        Companion = new Companion(null);
    }

    /**
     * Rollout toggle keyed "subscription_rollout"; recordEntryPoint writes entry point names into
     * it, and isAllowedForFrom reads them back for StickerFirst and BackgroundFirst.
     */
    private final FeatureToggle subscriptionRolloutConfig =
            ConfigProvider.INSTANCE.getConfig(FeatureToggle.class, "subscription_rollout");
    /**
     * The key matches the extra written by createIntent; the default "" matches the value
     * createIntent stores when no bundle id is given.
     */
    private final StringPreference bundleIdPref = new StringPreference("arg_bundle_id", "");
    /**
     * If this value names no AppLevelFrom constant, resolveEntryPoint throws, so the activity
     * needs a valid custom_from extra.
     */
    private final StringPreference customFromPref = new StringPreference("custom_from", "UnDefined");
    private final Lazy viewModel;
    private final Lazy processingDialog;
    private final Lazy userIapRepository;
    private final Lazy eventSender;
    private final CompositeDisposable disposables;

    {
        // The owner supplier is built first because the view model initializer needs it as its
        // owner argument.
        final ScopeOwnerInitializer ownerProvider = new ScopeOwnerInitializer(this);
        final ViewModelLazyInitializer viewModelInitializer = new ViewModelLazyInitializer(this, null, null, ownerProvider, null);
        viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, viewModelInitializer);
        // The repository and event sender use explicit locking, and the dialog's lazy also uses
        // Kotlin's default synchronized mode; only the view model lazy is unsynchronized.
        final LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        userIapRepository = LazyKt.lazy(mode, new ViewModelConfigInitializer(this, null, null));
        eventSender = LazyKt.lazy(mode, new EventSenderInitializer(this, null, null));
        disposables = new CompositeDisposable();
        processingDialog = LazyKt.lazy(new ProcessingDialogProvider());
    }

    /**
     * Mask 4 makes createIntentWithDefaults store "" as the bundle id, so the null passed here is
     * never used.
     */
    public static final Intent createIntent(Context context, AppLevelFrom from) {
        return Companion.createIntentWithDefaults(Companion, context, from, null, 4, null);
    }

    public VipPopUpActivity() {
        super();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 100, the one startIapActivity uses, is handled; -1 is Activity.RESULT_OK, so
        // cancel or any other code counts as failure.
        if (requestCode == 100)
            handleIapResult(resultCode == -1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Super is never called, so back always closes through finishWithAction, which logs the
        // close and sets the result.
        finishWithAction(VipSubscriptionViewModel.Action.BackPressed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window transition; the content fragment brings its own enter animation.
        overridePendingTransition(0, 0);
        setContentView(com.garviria.b4.R.layout.activity_vip_pop_up);
        // For a VIP user this calls finish, but finish does not return early, so onCreate still
        // runs the remaining steps.
        checkShouldShowPopup();
        addContentFragment();
        observeActions();
        // Runs on every creation, including when a VIP user is being finished at once.
        recordEntryPoint();
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        // The isInitialized check avoids building a dialog only to dismiss it.
        if (processingDialog.isInitialized())
            getProcessingDialog().dismiss();
        super.onDestroy();
        disposables.d();
    }

    private void checkShouldShowPopup() {
        if (isVipUser()) {
            CrashReport.logException((Throwable) new IllegalAccessException("Vip user should NOT sees the popup. Entry point: " + resolveEntryPoint().getEventName()), null, null, 6, null);
            finishWithAction(VipSubscriptionViewModel.Action.AlreadySubscriber);
        } else
            getEventSender().sendVipPopupShown(resolveEntryPoint().getEventName(), getBundleId());
    }

    /**
     * Runs right after refresh() in handleIapResult and expects getVipState() to report true
     * already; otherwise it logs an exception and sends no success events.
     */
    private void trackSubscribeSuccess() {
        if (!isVipUser()) {
            CrashReport.logException((Throwable) new IllegalAccessException("None vip user should NOT be able to reach here. " +
                    "Entry point: " + resolveEntryPoint().getEventName()), null, null, 6, null);
            return;
        }
        final List<String> previousSubs = (List<String>) getUserIapRepository().getPurchasedSubscriptions().getValue();
        // A null list counts as 0; for example, two stored subscriptions send "2" as the count in
        // the purchase event.
        int currentSubs = previousSubs == null ? 0 : previousSubs.size();
        getEventSender().sendVipPopupSubscribeSucceeded(resolveEntryPoint().getEventName(), getBundleId(), getViewModel().getProductId());
        getEventSender().sendPurchaseSucceeded(getViewModel().getProductId(), PurchaseType.Subscription.getValue(), String.valueOf(currentSubs), resolveEntryPoint().getEventName(), FormatHelper.format(getViewModel().getProductDetails()));
    }

    /**
     * Linear, case-sensitive scan by enum name; custom_from "StickerFirst" resolves to
     * AppLevelFrom.StickerFirst, and a name with no matching constant throws
     * NoSuchElementException. Each call scans again.
     */
    private AppLevelFrom resolveEntryPoint() {
        for (AppLevelFrom level : AppLevelFrom.values())
            if (Intrinsics.areEqual(level.name(), getCustomFrom()))
                return level;
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }

    /**
     * On failure the dialog is hidden rather than dismissed and the popup stays open, so the user
     * can start the purchase again.
     */
    private void handleIapResult(boolean subscribeSucceed) {
        if (subscribeSucceed) {
            getProcessingDialog().dismiss();
            getUserIapRepository().refresh();
            trackSubscribeSuccess();
            finishWithAction(VipSubscriptionViewModel.Action.Subscribe);
        } else
            getProcessingDialog().hide();
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Replaces all current system UI flags with fullscreen alone.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    private boolean isVipUser() {
        Boolean isVip = (Boolean) getUserIapRepository().getVipState().getValue();
        // A missing VIP state is treated as non-VIP.
        return isVip != null ? isVip : false;
    }

    private void finishWithAction(VipSubscriptionViewModel.Action action) {
        // Only user-initiated closes, back and the close icon, send the closed event.
        if (action == VipSubscriptionViewModel.Action.BackPressed || action == VipSubscriptionViewModel.Action.CloseIcon)
            getEventSender().sendVipPopupClosed();
        Intent result = new Intent();
        // The caller receives the action's ordinal, so reordering the Action constants changes the
        // values callers see.
        result.putExtra("extra_action", action.ordinal());
        // RESULT_OK is set for every action, including back and close; callers must read
        // extra_action to tell them apart.
        setResult(RESULT_OK, result);
        finish();
        // Subscribe leads to the welcome screen with a fade-in; every other action leaves with the
        // stay exit animation.
        if (action == VipSubscriptionViewModel.Action.Subscribe) {
            startActivity(new Intent(this, VipWelcomeActivity.class));
            overridePendingTransition(android.R.anim.fade_in, 0);
        } else
            overridePendingTransition(0, com.garviria.b4.R.anim.stay);
    }

    private void startIapActivity() {
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(IapDelegateActivity.intentFactory.createIntent(this, resolveEntryPoint(), getViewModel().getProductId(), ProductType.Subscription), 100);
    }

    private void recordEntryPoint() {
        // Only one-time entry points are recorded; a stored StickerFirst or BackgroundFirst name
        // later makes isAllowedForFrom refuse that entry point.
        if (resolveEntryPoint().isOneTimeEntry()) {
            subscriptionRolloutConfig.addValue(resolveEntryPoint().name());
        }
    }

    private void observeActions() {
        // Both observers are bound to this activity's lifecycle, so LiveData removes them on
        // destroy.
        LiveDataUtils.filter(getViewModel().getAction(), SubscribeActionFilter.INSTANCE).observe(this, new Observer<VipSubscriptionViewModel.Action>() {
            @Override
            public final void onChanged(VipSubscriptionViewModel.Action action) {
                finishWithAction(action);
            }
        });

        LiveDataUtils.filter(getViewModel().getAction(), StartSubscribeIconFilter.INSTANCE).observe(this, new Observer<VipSubscriptionViewModel.Action>() {
            @Override
            public final void onChanged(VipSubscriptionViewModel.Action action) {
                // The dialog stays up while the purchase activity runs; handleIapResult dismisses
                // or hides it when the result arrives.
                getProcessingDialog().show();
                getEventSender().sendVipPopupSubscribeClicked(resolveEntryPoint().getEventName(), getBundleId(), getViewModel().getProductId());
                startIapActivity();
            }
        });
    }

    private void addContentFragment() {
        final VipFragment fragment = VipFragment.Companion.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().j();
        transaction.r(com.garviria.b4.R.anim.activity_down_in, 0);
        transaction.p(com.garviria.b4.R.id.content, fragment);
        transaction.h();
    }

    private String getBundleId() {
        // Index 0 is the bundleId reference.
        return (String) bundleIdPref.getValue(this, delegatedProperties[0]);
    }

    private String getCustomFrom() {
        return (String) customFromPref.getValue(this, delegatedProperties[1]);
    }

    /**
     * The first call runs EventSenderInitializer; later calls return the cached instance.
     */
    private EventSender getEventSender() {
        Lazy lazy = eventSender;
        KProperty property = delegatedProperties[4];
        return (EventSender) lazy.getValue();
    }

    /**
     * The first call runs ViewModelConfigInitializer, which resolves the repository.
     */
    private IUserIapRepository getUserIapRepository() {
        Lazy lazy = userIapRepository;
        KProperty property = delegatedProperties[3];
        return (IUserIapRepository) lazy.getValue();
    }

    /**
     * The unsynchronized lazy is safe only because every caller here runs on the activity's
     * lifecycle and observer callbacks.
     */
    private VipSubscriptionViewModel getViewModel() {
        Lazy lazy = viewModel;
        KProperty property = delegatedProperties[2];
        return (VipSubscriptionViewModel) lazy.getValue();
    }

    /**
     * The first read creates the dialog with the processing text; onDestroy dismisses it only if
     * it was ever created.
     */
    private ProgressDialog getProcessingDialog() {
        Lazy lazy = processingDialog;
        KProperty property = delegatedProperties[5];
        return (ProgressDialog) lazy.getValue();
    }

    /**
     * Builds launch intents and decides from the rollout toggle whether the popup may be shown.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Fills in an empty bundle id when bit 4 of the mask is set
        public static Intent createIntentWithDefaults(Companion companion, Context context, AppLevelFrom from,
                                                      String bundleId, int mask, Object marker) {
            // With mask 4, (4 & 4) != 0, so "" is used whatever bundleId holds; with mask 0,
            // bundleId is kept.
            return companion.createIntent(context, from, (mask & 4) != 0 ? "" : bundleId);
        }

        /**
         * False once the toggle holds "Subscribe". Otherwise StickerFirst and BackgroundFirst are
         * allowed only while their own name is absent, and any other entry point is allowed; for
         * example, a toggle holding "StickerFirst" blocks StickerFirst but still allows
         * BackgroundFirst.
         */
        private boolean isAllowedForFrom(FeatureToggle config, AppLevelFrom from) {
            if (config.hasValue(VipSubscriptionViewModel.Action.Subscribe.name())) {
                return false;
            } else {
                boolean stickerFirstOnDismiss = from == AppLevelFrom.StickerFirst;
                if (stickerFirstOnDismiss) {
                    return !config.hasValue(from.name());
                } else {
                    boolean b4OnDismiss = from == AppLevelFrom.BackgroundFirst;
                    return !b4OnDismiss ? true : !config.hasValue(from.name());
                }
            }
        }

        /**
         * Depends only on the toggle's enabled flag; the entry point does not affect it.
         */
        private boolean isRolloutActive(FeatureToggle config, AppLevelFrom appLevelFrom) {
            return config.isEnabled();
        }

        public final Intent createIntent(Context context,
                                         AppLevelFrom from,
                                         String bundleId) {
            Intent intent = new Intent(context, VipPopUpActivity.class);
            // These keys match bundleIdPref and customFromPref, and resolveEntryPoint matches
            // from.name() against AppLevelFrom constant names.
            intent.putExtra("arg_bundle_id", bundleId);
            intent.putExtra("custom_from", from.name());
            return intent;
        }

        public final boolean shouldShowVipPopup(FeatureToggle vipAbTestingConfig, AppLevelFrom from) {
            // Rejects any toggle not keyed "subscription_rollout", the same key the activity
            // records entry points under.
            if (!Intrinsics.areEqual(vipAbTestingConfig.getKey(), "subscription_rollout"))
                throw new IllegalArgumentException("The config must be the instance for `EXPERIMENT_6_61_VIP_PARTIAL_ROLLOUT`");
            // The popup shows only when the rollout is enabled and the entry point is allowed.
            return isRolloutActive(vipAbTestingConfig, from) && isAllowedForFrom(vipAbTestingConfig, from);
        }
    }

    /**
     * Inner lambda that creates the processing ProgressDialog for the enclosing activity; it runs
     * only when processingDialog is first read.
     */
    final class ProcessingDialogProvider extends Lambda<ProgressDialog> implements Function0<ProgressDialog> {

        ProcessingDialogProvider() {
            super(0);
        }

        @Override
        public final ProgressDialog invoke() {
            return DialogUtils.createProgressDialog(VipPopUpActivity.this, getString(com.garviria.b4.R.string.processing));
        }
    }
}
