package com.garviria.renrenex.common.model

/**
 * bundleId is always required, while url may be null.
 */
data class SelectedBackground(val bundleId: String, val url: String?)
