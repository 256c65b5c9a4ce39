package com.garviria.renrenex.api.model.util

/**
 * Decoded by WrappedListDeserializer, which reads only the nested "data" array.
 */
@ij.b_2(WrappedListDeserializer::class)
data class WrappedStringList(
    val list: List<String>
)
