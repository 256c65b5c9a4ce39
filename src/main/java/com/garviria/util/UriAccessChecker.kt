/*
 * Checks whether the URI can be opened for reading. A null stream or any thrown exception counts
 * as not openable.
 */
package com.garviria.util

import android.content.Context
import android.net.Uri

class UriAccessChecker(private val context: Context, private val uri: Uri) {

    fun isOpenable(): Boolean {
        return runCatching {
            context.contentResolver.openInputStream(uri).also {
                it?.close()
            } != null
        }.getOrDefault(false)
    }

    companion object
}
