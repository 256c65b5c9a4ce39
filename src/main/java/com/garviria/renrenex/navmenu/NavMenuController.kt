/*
 * Turns navigation-menu selections into actions. onMenuItemSelected logs most items to analytics,
 * then dispatches each MenuItemId to a launch, dialog, fragment swap, preference toggle or
 * navigator callback, while handleAccountItem covers the Facebook and Google rows. Actions that
 * wait on a result pass request codes 4, 5, 11 or 12. The host must forward results to
 * onActivityResult, which matches the same codes to refresh account state or run follow-ups.
 * External intents go through startIfResolvable, so nothing is started when no activity can handle
 * them. Purchase restore reaches an ExportViewModel only after setDrawerController has supplied
 * one.
 */
package com.garviria.renrenex.navmenu

import account.AccountStateCallback
import account.AccountStateController
import account.IdRes
import account.StringRes
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.menu.NavMenuFragment
import app.requests.ContextRequestHandler
import app.requests.FacebookAccount
import app.sync.GoogleSignInHelper
import ac.ProductType
import com.afollestad.materialdialogs.MaterialDialog
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.WatermarkSource
import com.garviria.renrenex.purchase.iap.IapDelegateActivity
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.renrenex.purchase.subscription.subscribed.VipSubscribedPopupActivity
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigPrefs
import connectivity.NetworkState
import settingsmenu.MenuItemId
import settingsmenu.SectionId
import viewmodel.ExportTarget
import viewmodel.ExportViewModel

/**
 * Performs the actions of the navigation menu items.
 */
class NavMenuController(
    private val context: FragmentActivity,
    private val menuModelManager: AccountStateController,
    private val navMenuLegacyNavigator: AccountStateCallback,
    private val facebookAccountService: FacebookAccount,
    private val picAccountService: ContextRequestHandler,
    private val googleAuth: GoogleSignInHelper
) {
    /**
     * The ServiceLocator lookup is deferred until the delegate below is first read, which happens
     * in checkLoggedIn, and then runs once.
     */
    private val accountServiceLazy = lazy<NetworkState> {
        ServiceLocator.get(NetworkState::class.java)
    }
    private val accountService by accountServiceLazy

    /**
     * Same deferred lookup for analytics; it is first resolved by whichever handler logs an event
     * first.
     */
    private val analyticsLazy = lazy<AnalyticsEvents> {
        ServiceLocator.get(AnalyticsEvents::class.java)
    }
    private val analytics by analyticsLazy

    /**
     * Null until setDrawerController is called; restorePurchases skips the export call while it is
     * null.
     */
    private var drawerController: ExportViewModel? = null

    /**
     * @return Whether the intent was sent.
     */
    private fun startIfResolvable(intent: Intent): Boolean {
        // resolveActivity returns null when no installed activity matches. startActivity would
        // then throw ActivityNotFoundException, so the check guards the launch and the Boolean
        // lets callers fall back.
        val resolvable = intent.resolveActivity(context.packageManager) != null
        if (resolvable) {
            context.startActivity(intent)
        }
        return resolvable
    }

    /**
     * Only the FACEBOOK and GOOGLE rows act here; any other id is ignored. Their analytics is
     * logged inside each handler with a connect or disconnect prefix.
     */
    fun handleAccountItem(augItemId: NavMenuViewModel.AugmentedMenuItemId) {
        when (augItemId.itemId) {
            MenuItemId.FACEBOOK -> toggleFacebookConnection(augItemId)
            MenuItemId.GOOGLE -> disconnectGoogle(augItemId)
            else -> {}
        }
    }

    fun onMenuItemSelected(augItemId: NavMenuViewModel.AugmentedMenuItemId) {
        val menuItemId = augItemId.itemId
        // FACEBOOK, GOOGLE and SOCIAL_SWITCH are skipped because handleAccountItem and
        // toggleSocialSwitch log those items with a state prefix instead of the plain item value.
        if (menuItemId != MenuItemId.FACEBOOK &&
            menuItemId != MenuItemId.GOOGLE &&
            menuItemId != MenuItemId.SOCIAL_SWITCH) {
            analytics.startMenu(menuItemId.eventValue, augItemId.pageId.eventValue)
        }

        when (menuItemId) {
            // Request code 4 comes back through onActivityResult, which refreshes the account
            // state.
            MenuItemId.LOG_IN -> startLogin(4)
            MenuItemId.LOG_OUT -> logOut()
            // Request code 5 comes back through onActivityResult to onFollowUpResult.
            MenuItemId.ACCOUNT_EDIT -> picAccountService.start(context, 5)
            MenuItemId.USER_PROFILE -> picAccountService.attach(context)
            // checkLoggedIn tests NetworkState connectivity; when offline it shows a toast and the
            // navigator is not called.
            MenuItemId.CONTACT_US -> if (checkLoggedIn()) {
                navMenuLegacyNavigator.onUnbind(context)
            }
            MenuItemId.BLOG -> navMenuLegacyNavigator.onSync(context)
            MenuItemId.NEWS -> navMenuLegacyNavigator.onRefresh(context)
            MenuItemId.EXPLORE -> navMenuLegacyNavigator.onBind(context)
            MenuItemId.WELCOME -> navMenuLegacyNavigator.onRelease(context)
            MenuItemId.DATA_PRIVACY -> navMenuLegacyNavigator.onPrepare(context)
            MenuItemId.FIND_FRIEND -> navMenuLegacyNavigator.onStop(context)
            MenuItemId.SETTING -> showPage(SectionId.SETTINGS)
            MenuItemId.NOTIFICATION -> showNotifications(context)
            MenuItemId.RESTORE -> restorePurchases()
            MenuItemId.WATERMARK -> showWatermarkPurchase()
            MenuItemId.NON_VIP -> showVipPopUp()
            MenuItemId.VIP -> showVipSubscribed()
            MenuItemId.FOLLOW_INSTAGRAM -> openInstagram()
            MenuItemId.MORE_APPS_FROM_US -> showPage(SectionId.MORE_APPS_FROM_US)
            // openApp falls back to store listings when the package has no launch intent.
            MenuItemId.MEMEME -> openApp("com.garviria.aimeme")
            MenuItemId.STICKERIZE -> openApp("com.garviria.aisticker")
            MenuItemId.WOWSHI -> openApp("com.garviria.wowshi")
            MenuItemId.SALUT -> openUrl("https://greetings.example/gallery/")
            MenuItemId.GROUPFUL -> openUrl("https://teams-app.example/")
            MenuItemId.SOCIAL_SWITCH -> toggleSocialSwitch(augItemId)
            MenuItemId.COMMUNITY -> showPage(SectionId.COMMUNITY)
            else -> {}
        }
    }

    fun showSettings() {
        showPage(SectionId.SETTINGS)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes match startLogin(4), picAccountService.start(…, 5),
        // facebookAccountService.start(…, 11) and the notification dialog's startLogin(12); any
        // other code is ignored. Only 5 and 12 look at resultCode.
        when (requestCode) {
            4 -> {
                menuModelManager.refreshAccountState()
            }
            11 -> {
                analytics.onFacebookConnected()
                menuModelManager.refreshAccountState()
            }
            5 -> {
                onFollowUpResult(resultCode)
            }
            12 -> {
                // Account state is refreshed for any result. Only RESULT_OK continues to onReset,
                // the same call showNotifications makes when the service is already ready.
                menuModelManager.refreshAccountState()
                if (resultCode == Activity.RESULT_OK) {
                    navMenuLegacyNavigator.onReset(context)
                }
            }
        }
    }

    private fun toggleSocialSwitch(augItemId: NavMenuViewModel.AugmentedMenuItemId) {
        // Reads the flag (false if never stored) and writes its inverse; e.g. a stored true
        // becomes false and is logged as "disable <item>". The _is_default key is set to false on
        // every toggle.
        val socialSwitchSettings = ConfigPrefs.getBoolean(context.applicationContext, "pref_key_social_switch", false)
        ConfigPrefs.putBoolean(context.applicationContext, "pref_key_social_switch", !socialSwitchSettings)
        ConfigPrefs.putBoolean(context.applicationContext, "pref_key_social_switch_is_default", false)

        // The label comes from the old value: previously true gives "disable", previously false or
        // unset gives "enable".
        val socialSwitchTurn = if (socialSwitchSettings) "disable" else "enable"
        analytics.startMenu("$socialSwitchTurn ${augItemId.itemId.eventValue}", augItemId.pageId.eventValue)
    }

    private fun onFollowUpResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            picAccountService.reset()
        }
    }

    /**
     * Despite the name, this returns whether NetworkState reports a connection. When offline it
     * shows the no-connection toast and returns false, so callers just skip their action.
     */
    private fun checkLoggedIn(): Boolean {
        if (accountService.isConnected()) {
            return true
        }

        Toast.makeText(context, StringRes.noConnectionMessage, Toast.LENGTH_SHORT).show()
        return false
    }

    private fun disconnectGoogle(augItemId: NavMenuViewModel.AugmentedMenuItemId) {
        // Logged before the dialog opens, so the event is recorded even if the user cancels.
        analytics.startMenu("disconnect ${augItemId.itemId.eventValue}", augItemId.pageId.eventValue)

        // Sign-out, the analytics event and the refresh run only on the positive button;
        // cancelling changes nothing.
        MaterialDialog.Builder(context)
            .title(StringRes.disconnectGoogleTitle)
            .content(StringRes.disconnectGoogleMessage)
            .positiveText(StringRes.disconnect)
            .negativeText(StringRes.cancel)
            .onPositive { _, _ ->
                googleAuth.signOut()
                analytics.onGooglePhotosDisconnected()
                menuModelManager.refreshAccountState()
            }.show()
    }

    private fun logOut() {
        picAccountService.dismiss()
        // Logout involves no activity result, so account state is refreshed here directly rather
        // than in onActivityResult.
        menuModelManager.refreshAccountState()
    }

    private fun openApp(packageName: String) {
        // Three-step fallback: launch the installed app; if there is no launch intent, try the
        // Play Store app; if that cannot resolve, open the same listing URL with any handler. If
        // even that fails, nothing happens.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            startIfResolvable(intent)
        } else {
            val opened = openInPlayStore(packageName)
            if (!opened) {
                openWebStoreListing(packageName)
            }
        }
    }

    /**
     * Open the play store to display the app.
     */
    private fun openInPlayStore(packageName: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        // setPackage restricts resolution to the Play Store package, so this returns false when
        // that package is absent and openApp falls back to the unrestricted intent.
        intent.setPackage("com.android.vending")
        return startIfResolvable(intent)
    }

    private fun openWebStoreListing(packageName: String) {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startIfResolvable(intent)
    }

    private fun showPage(pageId: SectionId) {
        val fragment = NavMenuFragment.newInstance(pageId)
        // The section fragment replaces the menu container and is added to the back stack, so Back
        // returns to the previous page. Only an enter animation is set; exit 0 means none.
        context.supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, 0)
                .replace(IdRes.navMenuContainer, fragment)
                .addToBackStack(null)
                .commit()
    }

    private fun openInstagram() {
        val url = "https://www.instagram.com/sampleapp/"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startIfResolvable(i)
    }

    private fun showVipPopUp() {
        val intent = VipPopUpActivity.createIntent(context, EntryPoint.NavMenu)
        context.startActivity(intent)
    }

    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val i = Intent(Intent.ACTION_VIEW, uri)
        startIfResolvable(i)
    }

    private fun showVipSubscribed() {
        val intent = Intent(context, VipSubscribedPopupActivity::class.java)
        context.startActivity(intent)
        // overridePendingTransition must follow startActivity to apply the fade to this
        // transition.
        context.overridePendingTransition(android.R.anim.fade_in, 0)
    }

    /**
     * The parameter shadows the context property. When not ready, the dialog starts login with
     * code 12, and a RESULT_OK for it opens notifications from onActivityResult.
     */
    private fun showNotifications(context: Context) {
        if (picAccountService.isReady()) {
            navMenuLegacyNavigator.onReset(context)
        } else {
            MaterialDialog.Builder(context)
                .title(StringRes.logIn)
                .content(StringRes.logInForNotificationsMessage)
                .positiveText(StringRes.logIn)
                .negativeText(StringRes.cancel)
                .onPositive { dialog, _ ->
                    startLogin(12)
                }
                .show()
        }
    }

    private fun toggleFacebookConnection(augItemId: NavMenuViewModel.AugmentedMenuItemId) {
        // Connect waits for code 11 in onActivityResult, which logs and refreshes. Disconnect
        // completes immediately, so it logs and refreshes here.
        if (!facebookAccountService.isConnected) {
            analytics.startMenu("connect ${augItemId.itemId.eventValue}", augItemId.pageId.eventValue)
            facebookAccountService.start(context, 11, "account")
        } else {
            analytics.startMenu("disconnect ${augItemId.itemId.eventValue}", augItemId.pageId.eventValue)
            facebookAccountService.disconnect()
            analytics.onFacebookDisconnected()
            menuModelManager.refreshAccountState()
        }
    }

    private fun startLogin(requestCode: Int) {
        picAccountService.launch(context, requestCode, "setting")
    }

    private fun restorePurchases() {
        analytics.restorePurchases("settings")
        // With no drawerController set, only the analytics event is recorded.
        drawerController?.setTarget(ExportTarget.Both)
    }

    private fun showWatermarkPurchase() {
        // The IAP screen opens only when there is connectivity; offline, the toast from
        // checkLoggedIn is the only effect.
        if (checkLoggedIn()) {
            analytics.showWatermarkIapDescription(WatermarkSource.NavMenuSetting.eventValue)
            val intent = IapDelegateActivity.createIntent(
                    context, EntryPoint.UnDefined, "com.garviria.renrenex.watermark", ProductType.Purchase)
            context.startActivity(intent)
        }
    }

    /**
     * Passing null detaches the controller, after which restorePurchases no longer reaches an
     * ExportViewModel.
     */
    fun setDrawerController(controller: ExportViewModel?) {
        this.drawerController = controller
    }

    companion object
}
