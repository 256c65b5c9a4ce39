/*
 * Callback contract for reporting that a bundle row was checked or unchecked.
 */
package com.garviria.renrenex.content.store.view.list.myitembundle

import app.store.BundleUiModel

interface BundleSelectionListener {
    fun onBundleSelected(bundle: BundleUiModel, selected: Boolean)
}
