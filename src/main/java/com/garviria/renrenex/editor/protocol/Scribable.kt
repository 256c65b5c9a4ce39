/*
 * Objects that write their own properties into a PropertyWriter for serialization.
 */
package com.garviria.renrenex.editor.protocol

interface Scribable {
    fun scribe(writer: PropertyWriter)
}
