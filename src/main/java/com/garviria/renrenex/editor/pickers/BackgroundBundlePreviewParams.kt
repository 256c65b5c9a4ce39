/*
 * Holds the id of the selected bundle product along with a list of bundle ids.
 */
package com.garviria.renrenex.editor.pickers

data class BackgroundBundlePreviewParams(
    val selectedBundleProductId: String,
    val bundleIdList: List<String>
)
