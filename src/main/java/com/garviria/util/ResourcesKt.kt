/*
 * Reads a raw resource fully as text, closing the stream afterwards.
 */
package com.garviria.util

import android.content.res.Resources

fun Resources.readRawResourceText(id: Int): String = openRawResource(id).bufferedReader().use { it.readText() }
