/*
 * Hosts the share menu. onCreate first binds the ad observers, then routes the view model's
 * navigation actions, then attaches the share fragment. When the view model asks for confirmation,
 * an interstitial ad is shown and its outcome answers the waiting Single. Share requests go out
 * through startForResult, and their results come back through onActivityResult into resultSubject;
 * resultStream pairs that subject with the pause/resume signal. Back presses go to registered
 * listeners and fall back to the default only when none exist. All subscriptions end in onDestroy.
 */
package com.garviria.renrenex.sharemenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import ads.AdService
import ac.ProductType
import com.garviria.renrenex.activities.BaseActivity
import com.garviria.renrenex.activities.TrackingActivityChooserActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.helpers.IntentChooserBuilder
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.sharemenu.viewmodel.ShareDestination
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.observeMainThread
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.reactive.PausableBuffer
import share.ActivityResultHelper
import share.ActivityResultHelper.ShareResultEvent
import common.BackPressHandler
import share.ShareMenuListener

class ShareMenuActivity : BaseActivity(),
    ActivityResultHelper,
    ShareMenuListener {

    private val viewModel: ShareMenuViewModel2 by viewModel()
    /**
     * PublishSubject keeps no history, so a result that arrives while nothing is subscribed is
     * lost. startForResult hands this subject back before the result exists, so callers who
     * subscribe right away still see it.
     */
    private val resultSubject: Subject<ShareResultEvent> = PublishSubject.create()
    private val listeners: MutableList<BackPressHandler.Listener> = mutableListOf()
    private val disposables = CompositeDisposable()
    private val analytics: AnalyticsEvents = ServiceLocator.get()

    /**
     * Fed only by onPause (false) and onResume (true).
     */
    private val visibilitySubject: Subject<Boolean> = PublishSubject.create()

    /**
     * Yields null when no fragment has this tag, for example on first launch. It still throws if a
     * fragment of another type holds the tag.
     */
    private fun getShareFragment() =
        supportFragmentManager.findFragmentByTag("ShareMenuFragment") as ShareMenuFragment2?

    override val resultStream: Observable<ShareResultEvent>
        get() = PausableBuffer(resultSubject, visibilitySubject, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_collage)

        bindViewModelObservers()
        observeViewActions()
        // Runs after both observer bindings. Because it reuses a fragment that is already
        // attached, recreating the activity does not stack a second one.
        addShareFragment()
    }

    private fun bindViewModelObservers() {
        val adManager = ServiceLocator.get<AdService>()
        adManager.loadAd(applicationContext)
        // The quota stays 1 until shareOptionIds emits; after that, each emitted value replaces
        // it.
        adManager.setQuota(1)

        viewModel
            .shareOptionIds
            .observeMainThread()
            .subscribe {
                adManager.setQuota(it)
            }
            .addTo(disposables)

        // Each request carries a SingleEmitter, and showAd must resolve it with true, false or an
        // error.
        viewModel.confirmRequests
            .observeMainThread()
            .subscribe { emitter ->
                showAd(adManager, emitter)
            }.addTo(disposables)
    }

    private fun addShareFragment() {
        var shareFragment = getShareFragment()
        if (shareFragment == null) {
            shareFragment = ShareMenuFragment2()
            val args = Bundle()
            // A missing collage id becomes -1 and a missing "from" becomes null. Both are passed
            // on unchanged.
            val collageId = intent.getLongExtra("collage_id", -1L)
            val from = intent.getStringExtra("from")
            args.putLong("collage_id", collageId)
            args.putString("from", from)
            shareFragment.arguments = args

            supportFragmentManager.beginTransaction()
                .replace(R.id.share_fragment, shareFragment, "ShareMenuFragment")
                .commit()
        }
    }

    private fun observeViewActions() {
        viewModel
            .actions
            .observeMainThread()
            .subscribe { action ->
                when {
                    // Actions that match no branch are dropped silently.
                    action is ShareDestination.Reset -> {
                        navigateToHome()
                    }
                    action is ShareDestination.Default -> {
                        // This skips the listener dispatch in onBackPressed, so Default performs a
                        // plain back press even when listeners are registered.
                        callSuperBackPressed()
                    }
                    action is ShareDestination.VipPopup -> {
                        startVipPopUp(action.appLevelFrom)
                    }
                    action is ShareDestination.Initial -> {
                        startWatermarkPurchase()
                    }
                }
            }
            .addTo(disposables)
    }

    private fun navigateToHome() {
        // The clear-task flag makes home the only activity in a fresh task, and finish also ends
        // this screen.
        startActivity(
            Intent(this, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    private fun callSuperBackPressed() {
        super.onBackPressed()
    }

    private fun startWatermarkPurchase() {
        // Request code 119 matches the ignored branch in onActivityResult, so the purchase result
        // is not published.
        startActivityForResult(
            IapDelegateActivity.createIntent(
                this,
                EntryPoint.Watermark,
                "com.garviria.renrenex.watermark",
                ProductType.Purchase
            ),
            119
        )
    }

    private fun startVipPopUp(from: EntryPoint) {
        // Request code 120 is likewise ignored in onActivityResult.
        startActivityForResult(
            VipPopUpActivity.createIntent(
                this,
                from,
                "com.garviria.renrenex.watermark"
            ),
            120
        )
    }

    private fun showAd(adManager: AdService, emitter: SingleEmitter<Boolean>) {
        runCatching {
            val result = adManager.showAd(this, object : AdListener() {
                override fun onAdClicked() {
                    analytics.admobInterstitialClicked()
                }

                override fun onAdClosed() {
                    emitter.onSuccess(true)
                }

                override fun onAdFailedToLoad(loadError: LoadAdError) {
                    super.onAdFailedToLoad(loadError)
                    emitter.onSuccess(false)
                }
            })

            // A false return settles the emitter at once. A SingleEmitter ignores every signal
            // after the first, so any later callback has no effect.
            if (!result) {
                emitter.onSuccess(false)
            }
        }.onFailure {
            // Exceptions from showAd are recorded and turned into an error, so the Single fails
            // instead of staying pending.
            recordException(it)
            emitter.onError(it)
        }
    }

    override fun onDestroy() {
        // Disposing here stops the view model streams from calling back into a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        visibilitySubject.onNext(false)
    }

    override fun onResume() {
        super.onResume()
        visibilitySubject.onNext(true)
    }

    override fun startForResult(intent: Intent, requestCode: Int): Observable<ShareResultEvent> {
        // Code 109 goes through the tracking chooser. EXTRA_STREAM is copied under the custom key,
        // and that value is null if the intent carries none. Because the chooser keeps code 109,
        // its result is published.
        if (requestCode == 109) {
            // Route through the tracking chooser, passing the shared stream along
            val extras = Bundle().apply {
                putParcelable(
                    "renrenex.intent.extra.STREAM",
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                )
            }
            IntentChooserBuilder(this)
                .setIntent(intent)
                .setExtras(extras)
                .setChooserActivity(TrackingActivityChooserActivity::class.java)
                .setRequestCode(requestCode)
                .start()
        } else {
            startActivityForResult(intent, requestCode)
        }
        // This returns the raw subject, not resultStream, so the visibility wrapper does not apply
        // to these events.
        return resultSubject
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Share results are published; results of the purchase screens started here are ignored
        when (requestCode) {
            // These share codes are published without calling super.
            101,
            109,
            103,
            104 ->
                resultSubject.onNext(ShareResultEvent(requestCode, resultCode, data))

            119 -> Unit
            120 -> Unit
            else -> {
                // Unknown codes are published and also forwarded to super.
                resultSubject.onNext(ShareResultEvent(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun addListener(listener: BackPressHandler.Listener) {
        // Duplicates are allowed, so a listener added twice runs twice per press, and each -=
        // removes only one copy.
        this.listeners += listener
    }

    override fun removeListener(listener: BackPressHandler.Listener) {
        this.listeners -= listener
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun onBackPressed() {
        // Every listener receives the press, and the default back action runs only when the list
        // is empty.
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, collageId: Long, from: String?): Intent =
            Intent(context, ShareMenuActivity::class.java)
                .putExtra("collage_id", collageId)
                .putExtra("from", from)
    }
}
