package com.garviria.util.config

import android.graphics.Bitmap
import android.os.Environment

object AppConstants {

    @JvmField
    val SUPPORTED_SCHEMES = listOf("http", "https")

    val downloadsPath = "resources//${Environment.DIRECTORY_DOWNLOADS}"
    val picturesPath = "resources//${Environment.DIRECTORY_PICTURES}"

    /**
     * bitmap config.
     */
    @JvmField
    val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

}
