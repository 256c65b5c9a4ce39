package com.garviria.renrenex.editor.gesture.dispatcher

/**
 * Labels are not unique: MAGIC_DOT and PRESS_ON_MAGIC_DOT both report "magic dot".
 */
enum class GestureType(val label: String) {
  TAP("tap"),

  DOUBLE_TAP("double tap"),

  PRESS("long tap"),

  MAGIC_DOT("magic dot"),

  /**
   * Press gestures on a magic dot
   */
  PRESS_ON_MAGIC_DOT("magic dot"),
}
