/*
 * Wraps a private HashMap from string keys to nullable values.
 */
package com.garviria.util.json

class AttributeMap {
    private val values = HashMap<String, Any?>()
}
