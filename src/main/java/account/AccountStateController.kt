/*
 * Keeps the settings menu's item visibility, checked state and labels in step with account
 * sign-in, the social preference, purchase state and remote config. start registers LiveData
 * observers and a preference listener, then runs refreshAccountState, which rewrites the shared
 * MenuItemStore that getPageFont serves through MenuSections. Every purchase update and refresh
 * emits Unit on getChanges so callers can re-read sections. stop removes what start registered,
 * which observeForever otherwise keeps.
 */
package account

import app.requests.ContextRequestHandler
import com.garviria.renrenex.google_beta.R
import app.requests.FacebookAccount
import analytics.Analytics
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Observer
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.util.TaskTag
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import app.sync.GoogleSignInHelper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import settingsmenu.MenuItemStore
import settingsmenu.MenuSection
import settingsmenu.MenuSections
import settingsmenu.SectionId

class AccountStateController(
    private val context: Context,
    private val facebookAccountService: FacebookAccount,
    private val picAccountService: ContextRequestHandler,
    private val googlePhotoAuth: GoogleSignInHelper,
) {

    /**
     * One store shared with menuSections, so every mutation below shows up in the sections
     * getPageFont returns.
     */
    private val menuItemStore = MenuItemStore()

    private val menuSections = MenuSections(menuItemStore)

    /**
     * Resolved from ServiceLocator on first access, not at construction, so ConfigManager only
     * needs registering before start or a refresh first reads config.
     */
    private val configLazy = lazy { ServiceLocator.get(ConfigManager::class.java) }
    private val config get() = configLazy.value

    private val purchaseRepositoryLazy = lazy { ServiceLocator.get(PurchaseRepository::class.java) }
    private val purchaseRepository get() = purchaseRepositoryLazy.value

    private val prefs = ConfigPrefs.get(context.applicationContext)

    /**
     * vipState is registered on isLoading and feeds onWatermarkChanged; watermarkState is
     * registered on isVip and feeds onVipChanged.
     */
    private val vipState = Observer<Boolean> { forwardWatermarkChange(it) }
    private val watermarkState = Observer<Boolean> { forwardVipChange(it) }
    private val prefsListener =
        SharedPreferences.OnSharedPreferenceChangeListener { p, k -> onSocialSwitchChanged(p, k) }

    /**
     * A PublishSubject does not replay, so subscribers see only emissions after subscribing;
     * subscribe before start to catch the first refresh. hide() stops callers from pushing values.
     */
    private val changeSubject = PublishSubject.create<Unit>()
    private val changes = changeSubject.hide()

    /**
     * Called only from registerObservers, so a config change shows up on the next start.
     */
    private fun syncGdprConsent() {
        val consented = config.currentConfig.getBoolean("gdpr_consent")
        menuItemStore.dataPrivacyItem.isVisible = consented
    }

    /**
     * Only the social switch key triggers a refresh; other keys and a null key are ignored.
     */
    private fun onSocialSwitchChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "pref_key_social_switch" -> refreshAccountState()
        }
    }

    private fun registerObservers() {
        // observeForever delivers any current value at once, so menu items may update during start
        // before the refresh runs.
        purchaseRepository.isLoading.observeForever(vipState)
        purchaseRepository.isVip.observeForever(watermarkState)

        prefs.registerOnSharedPreferenceChangeListener(prefsListener)

        syncGdprConsent()
    }

    private fun updateFacebookState(login: Boolean) {
        menuItemStore.facebookItem.checked = login
        // When logged in, the label is the stored facebook_user_name, falling back to the
        // logged-in status text if none is saved.
        menuItemStore.facebookItem.buttonText = (
            if (login) prefs.getString("facebook_user_name", null) ?: context.getString(
                R.string.setting_status_login
            )
            else context.getString(R.string.setting_status_logout)
        )
    }

    private fun updatePicState(login: Boolean) {
        menuItemStore.googleItem.checked = login
        menuItemStore.googleItem.buttonText = (
            context.getString(R.string.setting_status_login)
        )
        // Shown only when signed in and Google Photos is enabled in config.
        menuItemStore.googleItem.isVisible = (
            login && config.currentConfig.isGooglePhotosEnabled
        )
    }

    // ----------------------------------------
    // on login logout changed
    // ----------------------------------------
    private fun updateFeatureFlags(login: Boolean, switched: Boolean) {

        // Profile name and icon are cleared on logout so no stale values remain.
        if (login) {
            menuItemStore.userProfileItem.userName = picAccountService.getLabel()
            menuItemStore.userProfileItem.userProfileIconUrl = picAccountService.getTitle()
        } else {
            menuItemStore.userProfileItem.userName = null
            menuItemStore.userProfileItem.userProfileIconUrl = null
        }

        // Example: login true, switched false hides profile, logout, account edit, login and the
        // three social items, leaving logoutRowItem visible and loginRowItem hidden.
        menuItemStore.userProfileItem.isVisible = login && switched
        menuItemStore.logoutItem.isVisible = login && switched
        menuItemStore.accountEditItem.isVisible = login && switched

        menuItemStore.loginItem.isVisible = !login && switched

        menuItemStore.loginRowItem.isVisible = !login
        menuItemStore.logoutRowItem.isVisible = login

        menuItemStore.socialSwitchItem.checked = switched

        menuItemStore.notificationItem.isVisible = switched
        menuItemStore.exploreItem.isVisible = switched
        menuItemStore.findFriendItem.isVisible = switched
    }

    // ----------------------------------------
    // on vip changed
    // ----------------------------------------
    private fun onVipChanged(isVip: Boolean?) {
        // A null value counts as non-VIP, so the non-VIP item shows.
        val vip = isVip ?: false
        menuItemStore.vipItem.isVisible = vip
        menuItemStore.nonVipItem.isVisible = vip.not()
        changeSubject.onNext(Unit)
    }

    private fun onWatermarkChanged(watermark: Boolean?) {
        val mark = watermark ?: false
        menuItemStore.watermarkItem.isVisible = mark
        changeSubject.onNext(Unit)
    }

    private fun forwardVipChange(vip: Boolean) {
        onVipChanged(vip)
    }

    private fun forwardWatermarkChange(watermark: Boolean) {
        onWatermarkChanged(watermark)
    }

    // ----------------------------------------
    // public method
    // ----------------------------------------
    fun getPageFont(
        pageId: SectionId
    ): MenuSection = menuSections.getSection(pageId)

    fun getChanges(): Observable<Unit> = changes

    fun start() {
        registerObservers()
        refreshAccountState()
    }

    fun stop() {
        purchaseRepository.isLoading.removeObserver(vipState)
        purchaseRepository.isVip.removeObserver(watermarkState)

        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }

    fun refreshAccountState() {
        // The Analytics counter stays incremented while the refresh runs and is decremented after
        // the change signal.
        val refreshing = Analytics.create(TaskTag.REFRESH_ACCOUNT_STATE.name)
        refreshing.increment()

        // Social features default to off when the preference was never written.
        val social = prefs.getBoolean("pref_key_social_switch", false)
        // picAccountService readiness stands for login here; all three updates finish before the
        // single change emission.
        updateFeatureFlags(picAccountService.isReady(), social)
        updateFacebookState(facebookAccountService.isConnected)
        updatePicState(googlePhotoAuth.isSignedIn())
        changeSubject.onNext(Unit)

        refreshing.decrement()
    }
}
