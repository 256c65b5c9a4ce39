/*
 * Names each menu row and pairs it with an eventValue string. The strings are not unique: NON_VIP
 * and VIP both map to "vip", so eventValue cannot tell them apart. CONTACT_US maps to "faq".
 */
package settingsmenu

enum class MenuItemId(val eventValue: String) {

  COMMUNITY("renrenex community"),
  SETTING("settings"),
  MORE_APPS_FROM_US("more apps from us"),
  LOG_IN("login"),
  LOG_OUT("logout"),
  ACCOUNT_EDIT("account info"),
  USER_PROFILE("profile"),
  FACEBOOK("facebook"),
  GOOGLE("google"),
  NOTIFICATION("notification"),
  EXPLORE("explore"),
  FIND_FRIEND("find friends"),
  SOCIAL_SWITCH("social switch"),
  CONTACT_US("faq"),
  RESTORE("restore"),
  WATERMARK("remove watermark"),
  NON_VIP("vip"),
  VIP("vip"),
  NEWS("news"),
  BLOG("blog"),
  DATA_PRIVACY("data privacy"),
  FOLLOW_INSTAGRAM("follow on instagram"),
  WELCOME("welcome"),
  MEMEME("mememe"),
  STICKERIZE("stickerize"),
  WOWSHI("wowshi"),
  SALUT("salut"),
  GROUPFUL("groupful")

}
