/*
 * Wraps a function of a context C so steps can be chained and later run with runBy.
 */
package com.garviria.common

class Reader<C, A>(
    val runBy: (C) -> A
) {
    fun <B> map(mapper: (A) -> B): Reader<C, B> {
        val thisA = this
        return Reader { c -> mapper(thisA.runBy(c)) }
    }

    fun <B> flatMap(mapper: (A) -> Reader<C, B>): Reader<C, B> {
        val thisA = this
        // The same c is passed to this reader and to the reader that mapper returns.
        return Reader<C, B> { c -> mapper(thisA.runBy(c)).runBy(c) }
    }
}
