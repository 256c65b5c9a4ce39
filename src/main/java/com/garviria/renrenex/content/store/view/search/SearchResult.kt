/*
 * Outcome of one search: its keyword, the rows to show and totalSize, which is shown in the
 * results title.
 */
package com.garviria.renrenex.content.store.view.search

import app.store.BundleUiModel

data class SearchResult(
    val keyword: String,
    val result: List<BundleUiModel>,
    val totalSize: Int,
    val canSeeAll: Boolean
)
