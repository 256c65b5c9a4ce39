/*
 * The keys for MenuSections.getSection, each carrying an eventValue string.
 */
package settingsmenu

enum class SectionId(val eventValue: String) {

  MAIN("main"),
  COMMUNITY("renrenex community"),
  SETTINGS("settings"),
  MORE_APPS_FROM_US("more apps"),
}
