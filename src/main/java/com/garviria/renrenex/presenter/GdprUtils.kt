/*
 * Converts a Boolean to 1/0 or "true"/"false" for consent JSON.
 */
package com.garviria.renrenex.presenter

fun Boolean.booleanToInt(): Int = if (this) 1 else 0

fun Boolean.booleanToString(): String = if (this) "true" else "false"
