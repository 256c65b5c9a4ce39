/*
 * Adder entry carrying a page count; two instances are equal exactly when their counts match.
 */
package com.garviria.renrenex.editor.menu

class PagesMenuItem(val pageCount: Int) : AdderMenuItem("Pages") {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is PagesMenuItem) return false

    return pageCount == other.pageCount
  }

  override fun hashCode(): Int = pageCount.hashCode()

  override fun toString() = "PageEditor(pageCount=$pageCount)"
}
