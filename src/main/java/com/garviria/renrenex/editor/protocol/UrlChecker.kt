/*
 * Answers whether a given source URL string is supported.
 */
package com.garviria.renrenex.editor.protocol

interface UrlChecker {

    fun isSupported(sourceUrl: String): Boolean
}
