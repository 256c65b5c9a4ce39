package com.garviria.renrenex.editor.pickers.external

/**
 * Holds a new image URI.
 */
class ImageUriHolder(private val newImageUri: String?)
