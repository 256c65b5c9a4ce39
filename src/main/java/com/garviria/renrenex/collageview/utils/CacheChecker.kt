/*
 * Implements UrlChecker by passing each isSupported check to UriScheme.isSupported with the
 * Context given at construction.
 */
package com.garviria.renrenex.collageview.utils

import android.content.Context

import com.garviria.renrenex.editor.protocol.UrlChecker
import com.garviria.renrenex.image.elrodor.UriScheme

internal class CacheChecker(private val context: Context) : UrlChecker {
    override fun isSupported(sourceUrl: String): Boolean {
        return UriScheme.isSupported(context, sourceUrl)
    }
}
