/*
 * Pairs a list with its JSON key, built by NamedListDeserializer.
 */
package com.garviria.renrenex.api.model.util

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(NamedListDeserializer::class)
data class NamedList<T : Any>(
    val name: String,
    val list: List<T>
)
