package com.garviria.util.config

import android.graphics.Bitmap
import android.os.Environment

object AppConstants {

    @JvmField
    val SUPPORTED_SCHEMES = listOf("http", "https")

    val downloadsPath = "resources//${Environment.DIRECTORY_DOWNLOADS}"
    val picturesPath = "resources//${Environment.DIRECTORY_PICTURES}"

    /**
     * The folder under the app's external files that holds one folder per saved collage, named by
     * its id: the pictures folder.
     */
    val collageFolderName = picturesPath

    /**
     * bitmap config.
     */
    @JvmField
    val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

}
