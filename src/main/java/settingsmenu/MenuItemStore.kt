package settingsmenu

import account.ColorIds
import account.IconRes
import account.StringRes

/**
 * Items are single instances shared by reference with MenuSections. Changing an item's visibility
 * changes it in every section that lists it.
 */
class MenuItemStore {

  private val welcomeItem = MenuItem2(MenuItemId.WELCOME, IconRes.welcome, StringRes.welcome)
  private val newsItem = MenuItem2(MenuItemId.NEWS, IconRes.news, StringRes.news)
  val settingsItem = MenuItem2(MenuItemId.SETTING, IconRes.settings, StringRes.settings)
  val contactUsItem = MenuItem2(MenuItemId.CONTACT_US, IconRes.contactUs, StringRes.contactUs)
  val communityItem = MenuItem2(MenuItemId.COMMUNITY, IconRes.community, StringRes.community)
  val blogItem = MenuItem2(MenuItemId.BLOG, IconRes.blog, StringRes.blog)
  /**
   * At the start, login shows and logout is hidden.
   */
  val loginItem = TextColorMenuItem(MenuItemId.LOG_IN,
      IconRes.community, StringRes.logIn, ColorIds.colorSecondary, visible = true)
  val logoutItem = TextColorMenuItem(MenuItemId.LOG_OUT,
      IconRes.community, StringRes.logOut, ColorIds.colorPrimary, visible = false)
  /**
   * These are separate instances from loginItem and logoutItem. The settings rows therefore toggle
   * independently of the community rows, even though both pairs share the same MenuItemId.
   */
  val loginRowItem = TextColorMenuItem(MenuItemId.LOG_IN,
      IconRes.community, StringRes.logIn, ColorIds.colorSecondary, visible = true)
  val logoutRowItem = TextColorMenuItem(MenuItemId.LOG_OUT,
      IconRes.community, StringRes.logOut, ColorIds.colorPrimary, visible = false)
  /**
   * Starts hidden, together with accountEditItem.
   */
  val userProfileItem = AccountMenuItem(MenuItemId.USER_PROFILE,
      IconRes.userProfile, StringRes.userProfile)
  val accountEditItem = MenuItem2(MenuItemId.ACCOUNT_EDIT,
      IconRes.accountEdit, StringRes.accountEdit, visible = false)
  val notificationItem = MenuItem2(MenuItemId.NOTIFICATION, IconRes.news, StringRes.notification)
  val exploreItem = MenuItem2(MenuItemId.EXPLORE, IconRes.explore, StringRes.explore)
  val findFriendItem = MenuItem2(MenuItemId.FIND_FRIEND, IconRes.findFriend, StringRes.findFriends)
  val socialSwitchItem = SwitchMenuItem(MenuItemId.SOCIAL_SWITCH,
      IconRes.community, StringRes.socialSwitch, checked = false)
  val facebookItem = ToggleButtonMenuItem(MenuItemId.FACEBOOK, IconRes.facebook, StringRes.facebook)
  val googleItem = ToggleButtonMenuItem(MenuItemId.GOOGLE, IconRes.google, StringRes.google)
  val restoreItem = MenuItem2(MenuItemId.RESTORE, IconRes.restore, StringRes.restore)
  val watermarkItem = MenuItem2(MenuItemId.WATERMARK, IconRes.watermark, StringRes.removeWatermark)
  /**
   * vipItem and nonVipItem both start visible.
   */
  val vipItem = MenuItem2(MenuItemId.VIP, IconRes.vip, StringRes.vip)
  val nonVipItem = MenuItem2(MenuItemId.NON_VIP, IconRes.vip, StringRes.nonVip)
  val dataPrivacyItem = MenuItem2(MenuItemId.DATA_PRIVACY, IconRes.dataPrivacy, StringRes.dataPrivacy)
  val followInstagramItem = MenuItem2(MenuItemId.FOLLOW_INSTAGRAM, IconRes.instagram, StringRes.followInstagram)
  val moreAppsFromUsItem = MenuItem2(MenuItemId.MORE_APPS_FROM_US, IconRes.moreApps, StringRes.moreAppsFromUs)
  val memememItem = MenuItem2(MenuItemId.MEMEME, IconRes.mememe, StringRes.mememe)
  val stickerizeItem = MenuItem2(MenuItemId.STICKERIZE, IconRes.stickerize, StringRes.stickerize)
  val wowshiItem = MenuItem2(MenuItemId.WOWSHI, IconRes.wowshi, StringRes.wowshi)
  val salutItem = MenuItem2(MenuItemId.SALUT, IconRes.salut, StringRes.salut)
  val groupfulItem = MenuItem2(MenuItemId.GROUPFUL, IconRes.groupful, StringRes.groupful)
}
