package com.garviria.util.debug

/**
 * The class conclude all the information needed to report a debug message with [Logger].
 * You construct all the context information you'd like to have with this class.
 *
 * @param msg: The error message, usually contains a general description of the error and the badness it caused.
 */
class DebugMessage(private val msg: String) {
    var reported: Boolean = false
        private set
    /**
     * Built on first access, so a message whose metadata is never read never allocates a section.
     */
    val metadata: MetadataSection by lazy { MetadataSection() }
    fun getMessage(): String {
        return msg
    }
}
