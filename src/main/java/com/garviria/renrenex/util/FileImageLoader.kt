/*
 * Wraps decoding an image file into a BitmapHolder inside an RxJava Single.
 */
package com.garviria.renrenex.util

import android.content.Context
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.util.BitmapLoader
import io.reactivex.Single
import java.io.File

object FileImageLoader {
    private fun decodeImage(file: File, context: Context, requestSize: Int): DataHolder<*> {
        return BitmapHolder(BitmapLoader.decodeFile(file, context, requestSize))
    }

    fun loadImage(file: File, maxSize: Int, context: Context): Single<DataHolder<*>> {
        // fromCallable defers the decode until subscription and turns any exception it throws into
        // the Single's error; maxSize is passed on as the decode request size.
        return Single.fromCallable { decodeImage(file, context, maxSize) }
    }
}
