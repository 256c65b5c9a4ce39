/*
 * Returns the given font list unchanged, as the iterable for flatMapIterable.
 */
package com.garviria.typeface.source

import fonts.Font

internal object IterableUnwrapper {
    operator fun invoke(it: List<Font>) = it
}
