/*
 * Hosts a ContentStoreFragment and turns its selection callbacks into an activity result: chosen
 * stickers, or a background bundle id and URL, come back with RESULT_OK, while the in-screen
 * cancel and the device back button log an analytics event and return RESULT_CANCELED. Callers
 * build the launching Intent with createIntent, which stores the entry point as an enum ordinal, a
 * maximum selection count and a flag for opening search directly. On create it clears the view
 * model's selection, installs the fragment and may schedule a VIP pop-up one second later. The
 * pending pop-up is held in a CompositeDisposable that onDestroy clears.
 */
package com.garviria.renrenex.content.store.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.ServiceLocator
import app.extras.ActivityBooleanExtra
import app.extras.ActivityIntExtra
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import resources.R
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ContentStoreActivity : FragmentActivity(),
    ContentStoreFragment.StickerSelectionListener,
    ContentStoreFragment.BackgroundSelectionListener {

    private var contentFragment: ContentStoreFragment? = null

    private val viewModel by viewModel<StickerStoreViewModel>()

    private val purchaseRepository: PurchaseRepository =
        ServiceLocator.get()
    /**
     * The entry point arrives as an ordinal; UnDefined's ordinal is used when the extra is absent.
     */
    private val appFromOrdinal by ActivityIntExtra(
        KEY_APP_FROM, EntryPoint.UnDefined.ordinal
    )
    /**
     * Decodes the ordinal written by createIntent back into the same enum.
     */
    private val appFrom: EntryPoint
        get() = EntryPoint.values()[appFromOrdinal]
    /**
     * A var so onCreate can reset it once the fragment and the pop-up check have read it.
     */
    private var directlyOpenSearch by ActivityBooleanExtra(
        KEY_DIRECTLY_OPEN_SEARCH, false
    )
    private val analytics: AnalyticsEvents = get()

    private fun showVipPopUp() {
        // Emits once after one second and then opens the pop-up; adding the subscription to
        // disposables lets onDestroy cancel the timer if the activity goes away first.
        Single.just(Unit)
            .delay(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity(VipPopUpActivity.createIntent(this@ContentStoreActivity, EntryPoint.StickerFirst))
            }
            .addTo(disposables)
    }

    private fun shouldShowVipPopUp(): Boolean {
        // All four conditions must hold: the entry point is picker or search, search is not opened
        // directly, the rollout allows StickerFirst, and the user is not known to be VIP; a null
        // isVip value counts as not VIP.
        val shouldShowVipPopUp =
            (appFrom.isPickerOrSearch() && !directlyOpenSearch &&
                    VipPopUpActivity.shouldShowRollout(EntryPoint.StickerFirst) &&
                    (purchaseRepository.isVip.value ?: false).not())

        return shouldShowVipPopUp
    }

    private val disposables = CompositeDisposable()
    /**
     * Returns the bundle id and a possibly null item URL to the caller, then closes.
     */
    override fun onBackgroundSelected(backgroundBundleId: String, backgroundItemUrl: String?) {
        val data = Intent()
        data.putExtra(RESULT_BACKGROUND_BUNDLE_ID, backgroundBundleId)
        data.putExtra(RESULT_BACKGROUND_BUNDLE_URL, backgroundItemUrl)

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onStickersSelected(
        stickers: ArrayList<BundleItem>
    ) {
        val data = Intent()
        // The caller reads the list back as parcelables under RESULT_STICKERS.
        data.putParcelableArrayListExtra(RESULT_STICKERS, stickers)

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onStickerSelectionCancelled() {
        // The two cancel paths differ only in the analytics label.
        analytics.backStickerStore("editor", "tap")
        cancelAndFinish()
    }

    override fun onBackPressed() {
        analytics.backStickerStore("editor", "tap device back")
        cancelAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears any selection left in the view model before the fragment is built.
        viewModel.clearSelection()

        setContentView(R.layout.activity_content_store)

        // Falls back to 50 when the extra is missing or the intent is null.
        val maxSelection = intent?.getIntExtra(KEY_MAX_SELECTION, 50) ?: 50
        contentFragment = ContentStoreFragment.newInstance(appFrom, maxSelection, directlyOpenSearch)

        // replace leaves only this fragment in the container.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                contentFragment as ContentStoreFragment
            )
            .commit()

        // Must run before directlyOpenSearch is reset, because the check reads it.
        if (shouldShowVipPopUp()) {
            showVipPopUp()
        }
        directlyOpenSearch = false
    }

    /**
     * Shared by both cancel paths: no result data, only RESULT_CANCELED.
     */
    fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        // Disposes the pending pop-up timer so it cannot start an activity after destruction.
        disposables.clear()
        super.onDestroy()
    }

    companion object {

        /**
         * Result keys that the launching screen reads from the returned Intent.
         */
        const val RESULT_STICKERS = "result_stickers"
        const val RESULT_BACKGROUND_BUNDLE_ID = "result_background_bundle_id"
        const val RESULT_BACKGROUND_BUNDLE_URL = "result_background_bundle_url"

        private const val KEY_MAX_SELECTION = "arg_max_selection"
        private const val KEY_APP_FROM = "arg_app_from"
        private const val KEY_DIRECTLY_OPEN_SEARCH = "arg_directly_open_search"

        fun createIntent(
            context: Context,
            appLevelFrom: EntryPoint,
            maxSelection: Int,
            directlyOpenSearch: Boolean
        ): Intent {
            return Intent(context, ContentStoreActivity::class.java).apply {
                // Stored as an ordinal and decoded by appFrom.
                putExtra(KEY_APP_FROM, appLevelFrom.ordinal)
                putExtra(KEY_MAX_SELECTION, maxSelection)
                putExtra(KEY_DIRECTLY_OPEN_SEARCH, directlyOpenSearch)
            }
        }
    }
}
