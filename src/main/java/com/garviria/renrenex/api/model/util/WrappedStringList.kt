/*
 * Gson fills this through WrappedListDeserializer instead of by field names.
 */
package com.garviria.renrenex.api.model.util

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(WrappedListDeserializer::class)
data class WrappedStringList(
    val list: List<String>
)
