package com.garviria.util.rxutil

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Represents an optional (nullable) value. Similar to Java's Optional.
 *
 * **Warning:** WE DISCOURAGE using Opt<T>, unless you know what you are doing!
 * Opt<T> and null are both representations of empty, but Opt<T> is a never
 * null object, so if you pass an Opt<T> as a parameter, or check if it's null,
 * it's NEVER NULL! Only use Opt<T> only when you need to store the existence of
 * the element as an attribute of a class! Otherwise, DO NOT USE Opt<T>!!!!!!
 *
 * Instead, use nullable type `T?`. For example, do NOT use `Opt<T> = opt` as
 * a parameter of a function. (do NOT)  Instead, use `T? = opt` (this is okay).
 *
 * Examples:
 * ```
 * Opt("abc").mapOr(3) { it.length }  // 3
 * Opt(null).mapOr(3) { it.length }   // 3
 * ```
 */
data class Opt<T>(val value: T? = null): ReadOnlyProperty<Any, T?> {
    companion object {
        private val EMPTY = Opt<Any>()

        @Suppress("UNCHECKED_CAST")
        // one shared instance is reused for every empty Opt
        fun <T> empty(): Opt<T> = EMPTY as Opt<T>

        fun <T: Any> orEmpty(opt: Opt<T>?): Opt<T> = opt ?: empty()

        /**
         * A true condition with a null value still yields an empty Opt, since emptiness depends
         * only on value.
         */
        fun <T> ofIf(condition: Boolean, value: T): Opt<T> {
            return if (condition) Opt(value)
            else empty()
        }
    }

    fun getOrNull(): T? = value

    fun <R> fold(ifSome: (T) -> R, ifNone: () -> R): R {
        return if (isPresent()) {
            // The !! cannot throw here because isPresent() has just checked value.
            ifSome(value!!)
        } else {
            ifNone()
        }
    }

    fun <R> map(f: (T) -> R): Opt<R> = if (isPresent()) Opt(f(value!!)) else empty()

    fun <OUTPUT> mapOr(or: OUTPUT, f: (T) -> OUTPUT): OUTPUT = if (isPresent()) {
        f(value!!)
    } else {
        or
    }

    val valueOrNull: T? get() = value

    fun isPresent(): Boolean = value != null

    fun isEmpty(): Boolean = value == null

    inline fun ifPresent(f: (T) -> Unit) = value?.let(f)

    /**
     * Lets an Opt back a `by` property; thisRef and property are ignored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? = value

    fun orElse(another: Opt<T>): Opt<T> {
        return if (isPresent()) this else another
    }

    /**
     * If both are present, func combines them, e.g. Opt(2).zip(Opt(3)) { a, b -> a + b } gives
     * Opt(5); if only this is present, this is kept; otherwise another is returned, empty or not.
     */
    fun zip(another: Opt<T>, func: (T, T) -> T) = if (isPresent() && another.isPresent()) Opt(func(value!!, another.value!!))
    else if (isPresent()) this
    else another
}
