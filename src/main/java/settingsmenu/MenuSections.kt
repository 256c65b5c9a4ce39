/*
 * Builds four fixed sections from the store's shared row instances. getSection returns the same
 * section object on every call. Rows repeat across sections as the same objects, and
 * DividerMenuItem is one object repeated many times.
 */
package settingsmenu

import account.StringRes

class MenuSections(itemStore:MenuItemStore) {

  private val mainSection = MenuSection(SectionId.MAIN, StringRes.mainTitle, listOf(
      itemStore.vipItem,
      itemStore.nonVipItem,
      DividerMenuItem,
      itemStore.settingsItem,
      DividerMenuItem,
      itemStore.contactUsItem,
      DividerMenuItem,
      itemStore.communityItem,
      DividerMenuItem,
      itemStore.moreAppsFromUsItem,
      DividerMenuItem,
      itemStore.followInstagramItem
  ))

  /**
   * contactUsItem and followInstagramItem are the same instances the main section uses.
   * SocialSwitchTextMenuItem, by contrast, is created new for this section.
   */
  private val communitySection = MenuSection(SectionId.COMMUNITY, StringRes.community, listOf(
      itemStore.blogItem,
      itemStore.contactUsItem,
      itemStore.followInstagramItem,
      DividerMenuItem,
      itemStore.socialSwitchItem,
      DividerMenuItem,
      itemStore.notificationItem,
      itemStore.exploreItem,
      itemStore.findFriendItem,
      DividerMenuItem,
      itemStore.userProfileItem,
      itemStore.accountEditItem,
      DividerMenuItem,
      itemStore.loginItem,
      itemStore.logoutItem,
      DividerMenuItem,
      SocialSwitchTextMenuItem()
  ))

  /**
   * This section uses loginRowItem and logoutRowItem, not the community section's loginItem and
   * logoutItem.
   */
  private val settingsSection = MenuSection(SectionId.SETTINGS, StringRes.settingsTitle, listOf(
      itemStore.restoreItem,
      itemStore.watermarkItem,
      DividerMenuItem,
      itemStore.facebookItem,
      itemStore.googleItem,
      DividerMenuItem,
      itemStore.dataPrivacyItem,
      itemStore.loginRowItem,
      itemStore.logoutRowItem
  ))

  private val moreAppsSection = MenuSection(SectionId.MORE_APPS_FROM_US, StringRes.moreAppsTitle, listOf(
      itemStore.stickerizeItem,
      itemStore.memememItem,
      itemStore.wowshiItem,
      itemStore.salutItem,
      itemStore.groupfulItem
  ))

  /**
   * The when covers every SectionId, so adding an enum value forces a new branch here.
   */
  fun getSection(id: SectionId) = when (id) {
    SectionId.MAIN -> mainSection
    SectionId.COMMUNITY -> communitySection
    SectionId.SETTINGS -> settingsSection
    SectionId.MORE_APPS_FROM_US -> moreAppsSection
  }
}
