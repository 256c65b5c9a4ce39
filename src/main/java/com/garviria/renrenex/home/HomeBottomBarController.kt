/*
 * Wires the home bottom bar's buttons to analytics and navigation, and keeps the store badge in
 * step with a config flag. bindEvents subscribes the click and badge streams into the shared
 * disposable bag, so they live until the bag's owner clears it. Store and telveren clicks go
 * through the host HomeActivity, which gets the analytics logging as a callback.
 */
package com.garviria.renrenex.home

import android.view.View
import androidx.fragment.app.Fragment
import app.binding.MainMenuBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.util.android.AppHolder
import com.garviria.util.config.ConfigPrefs
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class HomeBottomBarController(
    private val fragment: Fragment,
    private val disposableBag: CompositeDisposable,
    private val layoutBinding: MainMenuBinding,
    private val eventSender: AnalyticsEvents,
    private val navigator: HomeNavigator
) {

    private val btnCreate = layoutBinding.btnCreate
    private val btnStore = layoutBinding.btnStore
    private val btnTelveren = layoutBinding.btnTelveren
    private val storeBadge = layoutBinding.storeBadge
    /**
     * requireActivity throws when the fragment is not attached, and the safe cast gives null for
     * any other host, so the store and sheet calls then do nothing.
     */
    private val homeActivity: HomeActivity?
        get() = fragment.requireActivity() as? HomeActivity

    private fun onCreateButtonClicked(o: Any) {
        eventSender.tapCreatePlusButton()
        RecipeTracker.setCommonParams(
            "create screen",
            "plus button",
            "",
            "null",
            "false",
            "false"
        )
        navigator.openFastModeEditor()
    }

    private fun onStoreButtonClicked(o: Any) {
        openStore()
    }

    private fun onTelveRenButtonClicked(o: Any) {
        showCreateSheet()
    }

    private fun bindStoreBadgeVisibility() {
        // The flag is switched to the main thread before the badge view is touched; true shows the
        // badge, and false makes it INVISIBLE so the bar keeps its layout.
        disposableBag.add(ConfigPrefs.observeStoreBadge(AppHolder.appContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isSeen ->
                storeBadge.visibility = if (isSeen) View.VISIBLE else View.INVISIBLE
            })
    }

    private fun showCreateSheet() {
        homeActivity?.showTelveRenPage {
            logCreateSheetTap()
        }
    }

    private fun logCreateSheetTap() {
        eventSender.tapCreateTelveRen("tap")
    }

    private fun openStore() {
        homeActivity?.showStorePage {
            logStoreOpen()
        }
        ConfigPrefs.setStoreBadgeSeen(AppHolder.appContext, false)
    }

    private fun logStoreOpen() {
        eventSender.enterStickerStore(EntryPoint.HomePage.eventValue)
        eventSender.tapCreateStickerStore("tap")
    }

    /**
     * Call once per view: every call adds another set of subscriptions, so a second call would run
     * each handler twice per tap.
     */
    fun bindEvents() {
        disposableBag.add(RxView.clicks(btnCreate).subscribe(::onCreateButtonClicked))
        disposableBag.add(RxView.clicks(btnStore).subscribe(::onStoreButtonClicked))
        disposableBag.add(RxView.clicks(btnTelveren).subscribe(::onTelveRenButtonClicked))
        bindStoreBadgeVisibility()
    }
}
