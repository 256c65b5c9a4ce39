/*
 * Bundles several exceptions into one, whose message lists each one's index, class name and stack
 * trace.
 */
package com.garviria.util.ext

import android.util.Log

class CompositeException(private val msg: String = "", val exceptions: List<Exception>) :
  Exception() {

  /**
   * Built on first access, then reused.
   */
  override val message: String by lazy {
    buildString {
      append("$msg ${exceptions.size} exceptions occurred.\n")
      exceptions.forEachIndexed { n, e ->
        append("[$n] ${e::class.simpleName}\n${Log.getStackTraceString(e)}\n")
      }
    }
  }
}
