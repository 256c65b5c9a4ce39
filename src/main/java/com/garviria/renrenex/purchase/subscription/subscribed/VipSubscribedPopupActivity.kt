/*
 * Hosts a CancellationDialog over an otherwise empty screen and routes its outcome. onCreate shows
 * the dialog, passing whether the stored plan is annual, a link handler and a dismiss callback.
 * The link handler checks connectivity, logs the cancellation event and opens
 * VipCancellationSurveyActivity with the link. Dismissal calls finish, which is overridden to fade
 * the root view out once before the activity really finishes.
 */
package com.garviria.renrenex.purchase.subscription.subscribed

import android.net.Uri
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.purchase.binding.EmptyStateBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.purchase.R
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.PcSubscription
import com.garviria.util.ServiceLocator
import connectivity.NetworkState
import purchase.dialog.CancellationDialog

/**
 * Shows a popup of cancellation dialog.
 */
class VipSubscribedPopupActivity : AppCompatActivity() {

    private lateinit var binding: EmptyStateBinding

    private val repositoryProvider by lazy {
        ServiceLocator.get<PurchaseRepository>()
    }

    private val subscriptionProvider by lazy {
        ServiceLocator.get<NetworkState>()
    }

    private val analyticsProvider by lazy {
        ServiceLocator.get<AnalyticsEvents>()
    }

    /**
     * Guards startExitAnimation so that repeated finish calls start the fade only once.
     */
    private var exitAnimationStarted = false

    private val onDismissCallback: () -> Unit = {
        finish()
    }

    private fun navigateToCancellationSurvey(link: String) {
        // When offline, shows a toast and returns without logging the analytics event or
        // navigating.
        if (!subscriptionProvider.isConnected()) {
            showErrorMessage()
            return
        }

        val uri = Uri.parse(link)
        val intent = VipCancellationSurveyActivity.createIntent(baseContext, uri)
        analyticsProvider.cancelSubscription()
        startActivity(intent)
    }

    private fun showSubscriptionDialog() {
        val subscription = repositoryProvider.subscription
        // False when there is no subscription, as well as for any plan that is not annual.
        val isAnnualPlan = subscription?.plan == PcSubscription.PlanType.Annually
        CancellationDialog(this, isAnnualPlan, ::navigateToCancellationSurvey, onDismissCallback).show()
    }

    private fun showErrorMessage() {
        Toast.makeText(
            baseContext,
            baseContext.getString(R.string.connect_to_internet_before_canceling_subscription),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun startExitAnimation() {
        if (exitAnimationStarted) {
            return
        }
        exitAnimationStarted = true
        val fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Calls the superclass finish directly, because this class's finish would reenter
                // startExitAnimation. That method returns early now that the flag is set, so the
                // activity would never close.
                super@VipSubscribedPopupActivity.finish()
                overridePendingTransition(0, 0)
            }
        })
        binding.root.startAnimation(fadeOutAnimation)
    }

    /**
     * Every finish call, including the one from onDismissCallback, goes through the fade-out
     * instead of closing at once.
     */
    override fun finish() {
        startExitAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EmptyStateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showSubscriptionDialog()
    }
}
