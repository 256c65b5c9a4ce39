/*
 * Reads cursor values by column name; getColumnIndexOrThrow throws IllegalArgumentException when
 * the column is absent.
 */
package com.garviria.util.android.ext

import android.database.Cursor

fun Cursor.getFloatByName(columnName: String) = getFloat(getColumnIndexOrThrow(columnName))

fun Cursor.getIntByName(columnName: String) = getInt(getColumnIndexOrThrow(columnName))

fun Cursor.getLongByName(columnName: String) = getLong(getColumnIndexOrThrow(columnName))

fun Cursor.getStringByName(columnName: String) = getString(getColumnIndexOrThrow(columnName))
