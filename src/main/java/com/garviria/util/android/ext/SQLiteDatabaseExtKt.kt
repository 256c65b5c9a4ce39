/*
 * Commits only if block returns normally; an exception rolls back and propagates.
 */
package com.garviria.util.android.ext

import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.transaction(block: (SQLiteDatabase) -> Unit) {
    beginTransaction()
    try {
        block(this)
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}
