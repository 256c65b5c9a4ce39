/*
 * Holds the UI log tag, passed through checkTag once on first access.
 */
package com.garviria.renrenex.util

import com.garviria.util.debug.checkTag

object UiLogTag {
  val TAG = checkTag("PC-UI")
}
