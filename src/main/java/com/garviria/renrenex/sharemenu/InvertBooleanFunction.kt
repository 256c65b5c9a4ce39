/*
 * Negates a Boolean value, usable wherever a (Boolean) -> Boolean function is expected.
 */
package com.garviria.renrenex.sharemenu

internal object InvertBooleanFunction : (Boolean) -> Boolean {
    override fun invoke(value: Boolean): Boolean = !value
}
