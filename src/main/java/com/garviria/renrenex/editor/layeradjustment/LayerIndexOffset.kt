package com.garviria.renrenex.editor.layeradjustment

/**
 * Where a layer sits in the layer list: its index among the top-level layers, and for a sticker
 * stuck to a layer, its index among that layer's stuck stickers (null for a top-level layer).
 */
data class LayerIndexOffset(val layerIndex: Int, val stickerIndex: Int?)
