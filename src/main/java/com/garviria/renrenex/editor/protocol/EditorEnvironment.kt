/*
 * Process-wide holder for the environment that supplies dimension values; the setter must run
 * before any read, because the getter throws when nothing is stored.
 */
package com.garviria.renrenex.editor.protocol

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.recordException

interface EditorEnvironment {

    fun getDimension(key: EditorDimension): Float

    companion object {

        private var instance: EditorEnvironment? = null

        var environment: EditorEnvironment
            get() {
                val current = instance
                // The message lambda runs only on failure, recording the exception before require
                // throws IllegalArgumentException.
                require(current != null) {
                    recordException(DebugException("Should set current environment before using Editor!"), Logger.Level.ERROR, null)
                }
                return current
            }
            set(editorEnvironment) { instance = editorEnvironment }
    }
}
