package com.garviria.renrenex.content.store.view.search

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel

/**
 * Calls [listener] after each model build of this controller with the models shown before the build
 * and the models shown after it.
 */
fun EpoxyController.addModelsChangedListener(
    listener: (prev: List<EpoxyModel<*>>, next: List<EpoxyModel<*>>) -> Unit,
) {
    var shown: List<EpoxyModel<*>> = emptyList()
    addModelBuildListener {
        val prev = shown
        val next = adapter.copyOfModels
        shown = next
        listener(prev, next)
    }
}
