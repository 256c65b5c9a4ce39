/*
 * Functional predicate deciding whether an ItemState is accepted; callers can pass a lambda.
 */
package com.garviria.renrenex.content.store.domain

import app.itemstate.ItemState

fun interface BundleFilter {
    fun matches(bundle: ItemState): Boolean
}
