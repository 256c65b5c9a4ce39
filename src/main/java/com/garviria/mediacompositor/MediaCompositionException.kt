/*
 * Unchecked composition failure whose message appends the string form of its private dump map.
 */
package com.garviria.mediacompositor

class MediaCompositionException : RuntimeException() {

    private var dump: Map<String, Any>? = null

    override val message: String
        get() = "There is something wrong during composition, please check following dump: $dump"
}
