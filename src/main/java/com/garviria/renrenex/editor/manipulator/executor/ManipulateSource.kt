package com.garviria.renrenex.editor.manipulator.executor

/**
 * Manipulate source is used to track how user starts manipulation
 */
enum class ManipulateSource(val label: String) {
  /**
   * The label is the string passed on when logging, e.g. MENU gives "menu".
   */
  FLICK("flick"),
  DRAG("drag"),
  MENU("menu"),
}
