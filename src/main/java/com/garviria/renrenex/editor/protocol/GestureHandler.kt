package com.garviria.renrenex.editor.protocol

/**
 * What the collage view hands its gesture streams to (handleGestures) and stops when it is
 * replaced: [GlFilterBase] is that base, stopSignal included.
 */
typealias GestureHandler = GlFilterBase
