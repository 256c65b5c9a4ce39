/*
 * Keeps only the Font elements of an untyped array, in their original order.
 */
package com.garviria.typeface.source

import fonts.Font

internal object FontInstanceFilter {
  operator fun invoke(it: Array<Any>): List<Font> {
    return it.toList().filterIsInstance<Font>()
  }
}
