/*
 * Creates exactly one instance of each menu row, and MenuSections then places these into sections.
 * A row that appears in several sections is the same object each time, so a change to isVisible,
 * checked or the user fields shows up everywhere it appears. The log-in and log-out rows exist as
 * two separate pairs.
 */
package settingsmenu

import account.ColorIds
import account.IconRes
import account.StringRes

class MenuItemStore {

  private val welcomeItem = BasicMenuItem(MenuItemId.WELCOME, IconRes.welcome, StringRes.welcome)
  private val newsItem = BasicMenuItem(MenuItemId.NEWS, IconRes.news, StringRes.news)
  val settingsItem = BasicMenuItem(MenuItemId.SETTING, IconRes.settings, StringRes.settings)
  val contactUsItem = BasicMenuItem(MenuItemId.CONTACT_US, IconRes.contactUs, StringRes.contactUs)
  val communityItem = BasicMenuItem(MenuItemId.COMMUNITY, IconRes.community, StringRes.community)
  val blogItem = BasicMenuItem(MenuItemId.BLOG, IconRes.blog, StringRes.blog)
  /**
   * The login row starts shown with colorSecondary text, and its logout counterpart starts hidden
   * with colorPrimary text.
   */
  val loginItem = TextColorMenuItem(MenuItemId.LOG_IN,
      IconRes.community, StringRes.logIn, ColorIds.colorSecondary, visible = true)
  val logoutItem = TextColorMenuItem(MenuItemId.LOG_OUT,
      IconRes.community, StringRes.logOut, ColorIds.colorPrimary, visible = false)
  /**
   * These are separate objects from loginItem and logoutItem, although they share the same
   * MenuItemIds. The settings section uses this pair and the community section the other, so
   * setting visibility on one pair leaves the other unchanged.
   */
  val loginRowItem = TextColorMenuItem(MenuItemId.LOG_IN,
      IconRes.community, StringRes.logIn, ColorIds.colorSecondary, visible = true)
  val logoutRowItem = TextColorMenuItem(MenuItemId.LOG_OUT,
      IconRes.community, StringRes.logOut, ColorIds.colorPrimary, visible = false)
  /**
   * Hidden at first through AccountMenuItem's default, with userName and userProfileIconUrl null
   * until they are assigned.
   */
  val userProfileItem = AccountMenuItem(MenuItemId.USER_PROFILE,
      IconRes.userProfile, StringRes.userProfile)
  val accountEditItem = BasicMenuItem(MenuItemId.ACCOUNT_EDIT,
      IconRes.accountEdit, StringRes.accountEdit, visible = false)
  val notificationItem = BasicMenuItem(MenuItemId.NOTIFICATION, IconRes.news, StringRes.notification)
  val exploreItem = BasicMenuItem(MenuItemId.EXPLORE, IconRes.explore, StringRes.explore)
  val findFriendItem = BasicMenuItem(MenuItemId.FIND_FRIEND, IconRes.findFriend, StringRes.findFriends)
  /**
   * The switch starts unchecked. The facebook and google toggles below also start unchecked, with
   * empty button text.
   */
  val socialSwitchItem = SwitchMenuItem(MenuItemId.SOCIAL_SWITCH,
      IconRes.community, StringRes.socialSwitch, checked = false)
  val facebookItem = ToggleButtonMenuItem(MenuItemId.FACEBOOK, IconRes.facebook, StringRes.facebook)
  val googleItem = ToggleButtonMenuItem(MenuItemId.GOOGLE, IconRes.google, StringRes.google)
  val restoreItem = BasicMenuItem(MenuItemId.RESTORE, IconRes.restore, StringRes.restore)
  val watermarkItem = BasicMenuItem(MenuItemId.WATERMARK, IconRes.watermark, StringRes.removeWatermark)
  /**
   * vipItem and nonVipItem share the vip icon, and their ids report the same eventValue.
   */
  val vipItem = BasicMenuItem(MenuItemId.VIP, IconRes.vip, StringRes.vip)
  val nonVipItem = BasicMenuItem(MenuItemId.NON_VIP, IconRes.vip, StringRes.nonVip)
  val dataPrivacyItem = BasicMenuItem(MenuItemId.DATA_PRIVACY, IconRes.dataPrivacy, StringRes.dataPrivacy)
  val followInstagramItem = BasicMenuItem(MenuItemId.FOLLOW_INSTAGRAM, IconRes.instagram, StringRes.followInstagram)
  val moreAppsFromUsItem = BasicMenuItem(MenuItemId.MORE_APPS_FROM_US, IconRes.moreApps, StringRes.moreAppsFromUs)
  val memememItem = BasicMenuItem(MenuItemId.MEMEME, IconRes.mememe, StringRes.mememe)
  val stickerizeItem = BasicMenuItem(MenuItemId.STICKERIZE, IconRes.stickerize, StringRes.stickerize)
  val wowshiItem = BasicMenuItem(MenuItemId.WOWSHI, IconRes.wowshi, StringRes.wowshi)
  val salutItem = BasicMenuItem(MenuItemId.SALUT, IconRes.salut, StringRes.salut)
  val groupfulItem = BasicMenuItem(MenuItemId.GROUPFUL, IconRes.groupful, StringRes.groupful)
}
