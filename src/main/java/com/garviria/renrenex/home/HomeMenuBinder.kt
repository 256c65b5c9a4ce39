/*
 * Binds the home menu header: the hamburger and plain wordmark open the nav menu, the VIP wordmark
 * and badge open subscription pop-ups, and the purchase repository's isVip LiveData picks which
 * views show. setUpClickListeners attaches all four listeners and starts that observation.
 */
package com.garviria.renrenex.home

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.binding.MenuHeaderBinding
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.navmenu.NavMenuActivity
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.purchase.subscription.subscribed.VipSubscribedPopupActivity

class HomeMenuBinder(
    private val fragment: Fragment,
    layoutBinding: MenuHeaderBinding,
    private val eventSender: AnalyticsEvents,
    private val userIapRepository: PurchaseRepository
) {

    private val hamburgerMenu = layoutBinding.hamburgerMenu
    private val menuWordmarkImage = layoutBinding.menuWordmarkImage
    private val menuWordmarkImageVip = layoutBinding.menuWordmarkImageVip
    private val vipBadge = layoutBinding.vipBadge

    /**
     * Read fresh on each click through requireActivity, which throws if the fragment has lost its
     * activity.
     */
    private val hostActivity: FragmentActivity
        get() = fragment.requireActivity()

    /**
     * This and the wordmark handler differ only in the menu-button label sent to analytics.
     */
    private fun onDropDownIconClick(view: View) {
        eventSender.tapCreateMenuButton("drop down icon")
        openNavMenu(fragment)
    }

    private fun onRenrenexIconClick(view: View) {
        eventSender.tapCreateMenuButton("renrenex icon")
        openNavMenu(fragment)
    }

    private fun onVipWordmarkClick(view: View) {
        val activity = hostActivity
        fragment.startActivity(Intent(activity, VipSubscribedPopupActivity::class.java))
        // Fades the pop-up in and gives the outgoing screen no animation.
        activity.overridePendingTransition(android.R.anim.fade_in, 0)
    }

    private fun onVipBadgeClick(view: View) {
        val activity = hostActivity
        fragment.startActivity(
            VipPopUpActivity.createIntent(activity, EntryPoint.HomePageIcon)
        )
    }

    /**
     * Tied to the view lifecycle, so updates stop when the view is destroyed; viewLifecycleOwner
     * throws if it is read before the view exists.
     */
    private fun observeVipState(owner: Fragment) {
        userIapRepository.isVip.observe(owner.viewLifecycleOwner, Observer {
            updateVipVisibility(it)
        })
    }

    /**
     * VIP users see only the VIP wordmark, and others see the badge and the plain wordmark, so
     * after each update exactly one wordmark is visible.
     */
    private fun updateVipVisibility(isVip: Boolean) {
        vipBadge.visibility = if (isVip) View.GONE else View.VISIBLE
        menuWordmarkImage.visibility = if (isVip) View.GONE else View.VISIBLE
        menuWordmarkImageVip.visibility = if (isVip) View.VISIBLE else View.GONE
    }

    private fun openNavMenu(target: Fragment) {
        // Ignores taps while the fragment is detached, being removed or hidden, so no menu opens
        // from a screen the user is leaving.
        if (target.isDetached || target.isRemoving || target.isHidden) return
        val fragmentActivity = target.requireActivity()
        target.startActivity(Intent(fragmentActivity, NavMenuActivity::class.java))
    }

    fun setUpClickListeners() {
        hamburgerMenu.setOnClickListener(::onDropDownIconClick)
        menuWordmarkImage.setOnClickListener(::onRenrenexIconClick)
        menuWordmarkImageVip.setOnClickListener(::onVipWordmarkClick)
        vipBadge.setOnClickListener(::onVipBadgeClick)
        observeVipState(fragment)
    }
}
