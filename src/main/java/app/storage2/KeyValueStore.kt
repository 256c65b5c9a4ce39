/*
 * Long values kept under string keys, with reads falling back to a caller-supplied default.
 */
package app.storage2

interface KeyValueStore {

    fun getLong(key: String, defaultVal: Long): Long

    fun putLong(key: String, value: Long): Boolean
}
