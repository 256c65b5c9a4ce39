/*
 * RxJava Function that returns each input object itself, unchanged.
 */
package com.garviria.renrenex.view.picker

import io.reactivex.functions.Function

object IdentityMapper : Function<Any, Any> {
    override fun apply(it: Any): Any = it
}
