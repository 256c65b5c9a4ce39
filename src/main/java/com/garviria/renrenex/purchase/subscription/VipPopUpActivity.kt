/*
 * Full-screen subscription pop-up that hosts SubscriptionFragment and returns the user's final
 * Action to its caller. On creation it finishes at once for VIP users, otherwise it shows the
 * fragment and observes the view model. A purchase tap made with network shows a progress dialog,
 * logs analytics and launches IapDelegateActivity through an activity result launcher. A RESULT_OK
 * result resets the repository, logs the purchase and finishes with Subscribe, which opens the
 * welcome screen. Companion helpers use shared preferences to decide whether the rollout or the
 * periodic pop-up should appear.
 */
package com.garviria.renrenex.purchase.subscription

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import app.extras.StringExtraDelegate
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.PromotionSource
import com.garviria.renrenex.purchase.R
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.SubscriptionViewModel.Action
import com.garviria.renrenex.purchase.subscription.SubscriptionViewModel.NetworkState
import com.garviria.renrenex.purchase.subscription.welcome.VipWelcomeActivity
import com.garviria.renrenex.purchase.utils.extractNumber
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import io.reactivex.disposables.CompositeDisposable
import ac.ProductType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VipPopUpActivity : FragmentActivity() {

    private val eventFromIdentifier by StringExtraDelegate(ARG_FROM_ID, "")
    /**
     * The entry point travels as its enum name, and currentFrom maps it back.
     */
    private val customFrom by StringExtraDelegate(CUSTOM_FROM, EntryPoint.UnDefined.name)

    private val viewModel by viewModel<SubscriptionViewModel>()
    private val prefs by inject<SharedPreferences>()
    private val vipRepository by inject<PurchaseRepository>()
    private val analytics by inject<AnalyticsEvents>()

    private val disposables = CompositeDisposable()

    /**
     * The Lazy object is kept alongside the delegate so onDestroy can check isInitialized and
     * never builds a dialog just to dismiss it.
     */
    private val progressDialogLazy = lazy {
        ScreenUtils.createProgressDialog(this, getString(R.string.loading))
    }
    private val progressDialog by progressDialogLazy

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts. Any code other than RESULT_OK, including cancel, counts as failure.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val success = it.resultCode == RESULT_OK
        onPurchaseResult(success)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition is suppressed because the fragment slides in on its own custom
        // animation.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_vip_popup)
        // This may request finish, but the remaining setup steps below still run in this call.
        showPopUpIfNeeded()
        showFragment()
        observeViewModel()
        markRolloutShown()
        hideSystemUi()
    }

    private fun showPopUpIfNeeded() {
        if (isVipUser()) {
            // A VIP user reaching here is reported as a non-fatal error and the screen closes with
            // AlreadySubscriber.
            recordException(IllegalAccessException("Vip user should NOT sees the popup. Entry point: ${currentFrom.eventValue}"))
            finishWithAction(Action.AlreadySubscriber)
        } else {
            analytics.showSubscriptionCreative(
                currentFrom.eventValue, eventFromIdentifier
            )
        }
    }

    private fun logSubscribed() {
        // Logs only if the repository already reports VIP when this runs after reset().
        if (!isVipUser()) {
            recordException(IllegalAccessException("None vip user should NOT be able to reach here. Entry point: ${currentFrom.eventValue}"))
            return
        }

        // A null LiveData value counts as zero purchases, so a first purchase reports
        // num_purchases "1".
        val purchaseCount = vipRepository.purchasedItems.value?.size ?: 0

        analytics.subscriptionPurchasedProduct(
            from = currentFrom.eventValue,
            from_identifier = eventFromIdentifier,
            product_id = viewModel.selectedProductId
        )

        analytics.purchasedProduct(
            product_id = viewModel.selectedProductId,
            product_type = PromotionSource.Subscription.eventValue,
            num_purchases = (purchaseCount + 1).toString(),
            from = currentFrom.eventValue,
            price = viewModel.selectedPrice.extractNumber()
        )
    }

    private val currentFrom: EntryPoint
        get() {
            // Any unknown or empty name falls back to UnDefined, so "Foo" gives UnDefined.
            return EntryPoint.values().firstOrNull { it.name == customFrom } ?: EntryPoint.UnDefined
        }

    private fun isVipUser(): Boolean {
        // Before LiveData has a value, the user is treated as non-VIP.
        return vipRepository.isVip.value ?: false
    }

    private fun onPurchaseResult(succeed: Boolean) {
        if (succeed) {
            progressDialog.dismiss()
            vipRepository.reset()
            logSubscribed()
            finishWithAction(Action.Subscribe)
        } else {
            // On failure the dialog is only hidden, so the next tap reuses the same instance.
            progressDialog.hide()
        }
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        actionBar?.hide()
    }

    override fun onBackPressed() {
        // super is not called, so back always goes through finishWithAction and the caller gets
        // BackPressed.
        finishWithAction(Action.BackPressed)
    }

    private fun finishWithAction(action: Action) {
        // Only user dismissals are logged as closing the creative; AlreadySubscriber and Subscribe
        // are not.
        if (action == Action.BackPressed || action == Action.CloseIcon) {
            analytics.closeSubscriptionCreative()
        }
        val intent = Intent().also {
            // Callers decode the Action from its ordinal, so reordering the Action enum changes
            // the values they read.
            it.putExtra("extra_action", action.ordinal)
        }
        // RESULT_OK is sent for every action, and the extra alone tells callers what happened.
        setResult(RESULT_OK, intent)
        finish()
        // The welcome screen starts after finish() with a fade-in, while other actions slide the
        // pop-up out downward.
        if (action == Action.Subscribe) {
            startActivity(Intent(this, VipWelcomeActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, 0)
        } else {
            overridePendingTransition(0, R.anim.vip_pop_up_slide_out_bottom)
        }
    }

    private fun startIapFlow() {
        val iapIntent = IapDelegateActivity.createIntent(
            context = this,
            appLevelFrom = currentFrom,
            sku = viewModel.selectedProductId,
            productType = ProductType.Subscription
        )
        launcher.launch(iapIntent)
    }

    private fun markRolloutShown() {
        // Runs only for entry points whose isFirstLaunch() returns true, storing the flag that
        // shouldShowRollout reads, such as "subscription_rollout_StickerFirst".
        if (currentFrom.isFirstLaunch()) {
            val key = "subscription_rollout_${currentFrom.name}"
            prefs.edit().putBoolean(key, true).apply()
        }
    }

    private fun observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so they stop delivering after
        // destroy.
        viewModel.enabledActions.observe(this, ::onActionEvent)
        viewModel.networkState.observe(this, ::onPurchaseEvent)
    }

    private fun onActionEvent(action: Action) {
        finishWithAction(action)
    }

    private fun onPurchaseEvent(networkState: NetworkState) {
        // An offline tap only shows a toast, with no dialog, analytics event or purchase flow.
        if (networkState.hasInternet) {
            progressDialog.show()
            analytics.tapSubscriptionCreative(
                from = currentFrom.eventValue,
                from_identifier = eventFromIdentifier,
                product_id = viewModel.selectedProductId
            )
            startIapFlow()
        } else {
            showPurchaseError()
        }
    }

    private fun showFragment() {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.vip_pop_up_slide_in_bottom, 0)
            .replace(R.id.contentFl, SubscriptionFragment.create())
            .commit()
    }

    private fun showPurchaseError() {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so a visible dialog is not left attached to a destroyed
        // window.
        if (progressDialogLazy.isInitialized()) progressDialog.dismiss()
        super.onDestroy()
        disposables.clear()
    }

    companion object {
        private const val CUSTOM_FROM = "custom_from"
        const val ARG_FROM_ID = "arg_from_id"

        /**
         * fromIdentifier defaults to empty, which eventFromIdentifier also uses when the extra is
         * absent.
         */
        fun createIntent(context: Context, from: EntryPoint, fromIdentifier: String = ""): Intent {
            return Intent(context, VipPopUpActivity::class.java).apply {
                putExtra(ARG_FROM_ID, fromIdentifier)
                putExtra(CUSTOM_FROM, from.name)
            }
        }

        fun shouldShowRollout(from: EntryPoint): Boolean {
            val prefs = ServiceLocator.get(SharedPreferences::class.java)
            val key = "subscription_rollout_${from.name}"
            // Once the flag under the Subscribe entry point's name is set, no entry point shows
            // the rollout.
            if (prefs.getBoolean("subscription_rollout_Subscribe", false)) {
                return false
            }
            // BackgroundFirst and StickerFirst show only until their own flag is written; every
            // other entry point returns true.
            return when (from) {
                EntryPoint.BackgroundFirst, EntryPoint.StickerFirst -> {
                    !prefs.getBoolean(key, false)
                }
                else -> true
            }
        }

        fun shouldShowPopUp(): Boolean {
            val vipRepository = ServiceLocator.get(PurchaseRepository::class.java)
            // A pending (null) VIP value does not block the pop-up; only a confirmed true does.
            if (vipRepository.isVip.value == true) {
                return false
            }
            val prefs = ServiceLocator.get(SharedPreferences::class.java)
            // The open count defaults to 1 when unset, which is not a multiple of 3, so nothing
            // shows.
            val timesToShow = prefs.getInt("pref_key_times_user_open_app", 1)
            val lastTimesToShow = prefs.getInt("pref_key_last_times_user_open_app_with_vip_popup", 0)
            val interval = 3
            // Shows on every third app open that was not already used. For example, count 3 with
            // last 0 gives true and stores 3; count 3 again gives false; count 4 gives false.
            var should = timesToShow % interval == 0
            should = should && timesToShow != lastTimesToShow
            if (should) {
                // Records the count so repeated checks within the same app open show the pop-up at
                // most once.
                prefs.edit().putInt("pref_key_last_times_user_open_app_with_vip_popup", timesToShow).apply()
            }
            return should
        }
    }
}
