/*
 * Stores one metadata section as a mutable map, where a later write to a key replaces its earlier
 * value.
 */
package com.garviria.util.debug

class MetadataSection {

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun setAll(vararg pairs: Pair<String, Any>) {
        for ((key, value) in pairs) {
            set(key, value)
        }
    }

    /**
     * Returns the backing map itself, so edits through it change this section.
     */
    fun getValues(): MutableMap<String, Any?> {
        return values
    }
    private val values:MutableMap<String, Any?> = mutableMapOf();

    fun put(key: String, value: Any?) = set(key, value)
}
