/*
 * Extension helpers that turn DataHolder variants into a Bitmap or show them in an ImageView,
 * decoding GIF bytes with GifDrawable.
 */
package com.garviria.renrenex.util

import android.graphics.Bitmap
import android.widget.ImageView
import app.util.tryOrNull
import com.garviria.renrenex.common.model.BitmapHolder
import com.garviria.renrenex.common.model.ByteHolder
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.common.model.DrawableHolder
import com.garviria.util.android.ext.downscaleToLimit

/**
 * Byte data yields the GIF's first frame. A drawable yields its firstFrame, with any failure
 * mapped to null. Any other holder gives null.
 */
fun DataHolder<*>.toBitmap(): Bitmap? {
  return when(this){
    is ByteHolder -> {
      return gifToBitmapModel().data
    }
    is BitmapHolder -> {
      return data
    }
    is DrawableHolder -> {
      tryOrNull {
        data.firstFrame
      }
    }
    else -> null
  }

}

fun ByteHolder.gifToBitmapModel() : BitmapHolder {
  val byteBuffer = this.data
  val gifDrawable = pl.droidsonroids.gif.GifDrawable(byteBuffer)
  // The recycle in finally runs whether or not frame extraction throws.
  try {
    return BitmapHolder(gifDrawable.seekToFrameAndGet(0))
  } finally {
    gifDrawable.recycle()
  }
}

/**
 * Bitmaps are downscaled before display, and byte data is shown as a GifDrawable; any other holder
 * type leaves the view as it was.
 */
fun ImageView.setCBImage(cBImage : DataHolder<*>){
  if (cBImage is BitmapHolder){
    setImageBitmap(cBImage.data.downscaleToLimit())
  } else if (cBImage is ByteHolder){
    val gifDrawable = pl.droidsonroids.gif.GifDrawable(cBImage.data)
    setImageDrawable(gifDrawable)
  }
}
