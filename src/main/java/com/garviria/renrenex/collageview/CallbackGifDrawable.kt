/*
 * Wraps a GIF decoded from bytes so that each self-invalidation, such as a new frame, also runs an
 * optional listener.
 */
package com.garviria.renrenex.collageview

import java.io.IOException
import pl.droidsonroids.gif.GifDrawable

/**
 * GifDrawable that invokes a callback whenever it invalidates itself.
 */
class CallbackGifDrawable @Throws(IOException::class) constructor(bytes: ByteArray) : GifDrawable(bytes) {
  private var invalidateCallback: (() -> Unit)? = null

  override fun invalidateSelf() {
    super.invalidateSelf()
    // Runs after the base invalidation; passing null to the setter removes the listener.
    invalidateCallback?.invoke()
  }

  fun setInvalidateCallback(callback: (() -> Unit)?) {
    invalidateCallback = callback
  }
}
