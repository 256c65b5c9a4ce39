package com.garviria.renrenex.editor.layeradjustment

/**
 * The layer adjustment panel's state, as the domain events carry it (see [LayerAdjustmentPresenter]).
 */
typealias LayerAdjustmentWidget = LayerAdjustmentPresenter
