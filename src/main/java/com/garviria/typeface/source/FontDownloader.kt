package com.garviria.typeface.source

import android.graphics.Typeface
import fonts.Font
import io.reactivex.Single

/**
 * Turns a font into the typeface that draws it.
 */
interface FontDownloader {
    fun loadFontTypeface(font: Font): Single<Typeface>
}
