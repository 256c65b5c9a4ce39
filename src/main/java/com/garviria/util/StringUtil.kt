/*
 * Null-or-empty check for any CharSequence, exposed as a static for Java callers.
 */
package com.garviria.util

object StringUtil {
  @JvmStatic
  fun isNullOrEmpty(charSequence: CharSequence?): Boolean {
    return charSequence == null || charSequence.isEmpty()
  }
}
