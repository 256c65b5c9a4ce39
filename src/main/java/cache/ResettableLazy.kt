package cache

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A lazy value that [reset] marks stale: the next read runs [initializer] again, handing it the
 * owner and the stale value (null the first time), so a cached container can be refilled rather
 * than rebuilt.
 */
class ResettableLazy<R, T>(private val initializer: (R, T?) -> T) : ReadOnlyProperty<R, T> {

    private var cached: T? = null
    private var valid = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        if (!valid) {
            cached = initializer(thisRef, cached)
            valid = true
        }
        return cached as T
    }

    fun reset() {
        valid = false
    }
}
