/*
 * Reports whether a freshly built bundle list differs from the previous one by list equality, so
 * that unchanged lists can be dropped.
 */
package com.garviria.renrenex.content.store.domain.preview

import app.store.StoreBundle

/**
 * Filter if new list is identical.
 */
internal object BundleListChangedComparator : (List<StoreBundle>?, List<StoreBundle>) -> Boolean {
  override fun invoke(
    old: List<StoreBundle>?,
    new: List<StoreBundle>,
  ): Boolean {
    return old != new
  }
}
