/*
 * Input for SearchMyItemBundleViewController, which reads only searchText and bundles.
 */
package com.garviria.renrenex.content.store.view.search

import app.store.BundleUiModel

data class SearchMyItemViewControllerData(
    val searchText: String,
    val bundles: List<BundleUiModel>,
    val isFromSwitchTab: Boolean,
)
