/*
 * Keeps a bundle when it is visible, selected or loading.
 */
package com.garviria.renrenex.content.store.domain

val actionableFilter: BundleFilter = BundleFilter { bundle ->
    bundle.isVisible || bundle.isSelected || bundle.isLoading
}
