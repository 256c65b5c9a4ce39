package com.garviria.renrenex.editor.protocol

/**
 * Counterpart of PropertyReader; writeScribed alone accepts a null value, and both nested writes
 * default the scriber to callback, which lets the object scribe itself.
 */
interface PropertyWriter {

    fun writeFloat(key: String, value: Float)

    fun writeInt(key: String, value: Int)

    fun writeBoolean(key: String, value: Boolean)

    fun writeString(key: String, value: String)

    fun writeScribed(key: String, value: Scribable?, scriber: (PropertyWriter, Scribable) -> Unit = callback)

    fun writeList(key: String, value: List<Any>, scriber: (PropertyWriter, Scribable) -> Unit = callback)
}
