package com.garviria.renrenex.api.model.util

/**
 * The element type comes from T through the type given to NamedListDeserializer.
 */
@ij.b_2(NamedListDeserializer::class)
data class NamedList<T : Any>(
    val name: String,
    val list: List<T>
)
