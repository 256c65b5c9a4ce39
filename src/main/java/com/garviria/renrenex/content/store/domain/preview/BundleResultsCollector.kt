/*
 * Turns the zipped per-id lookup results into a bundle list, dropping lookups that found nothing
 * and keeping the order of the ids.
 */
package com.garviria.renrenex.content.store.domain.preview

import app.store.StoreBundle

import com.garviria.util.rxutil.Opt

/**
 * Keeps only the bundles that were found
 */
internal object BundleResultsCollector : (Array<Any>) -> List<StoreBundle> {
  override fun invoke(values: Array<Any>): List<StoreBundle> {
    return values.filterIsInstance<Opt<StoreBundle>>()
      .filter { it.isPresent() }
      .map { it.valueOrNull!! }
  }
}
