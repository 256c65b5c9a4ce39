/*
 * Resolves color resource ids to color ints through a service-located Context.
 */
package com.garviria.util

import android.content.Context

object ColorResolver {

    private val context: Context = ServiceLocator[Context::class]

    fun colorOf(colorRes: Int): Int {
        return context.getColor(colorRes)
    }
}
