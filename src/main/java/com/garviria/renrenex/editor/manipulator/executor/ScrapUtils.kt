/*
 * Provides two helpers. One is an RxJava Single operator that holds back the success value until
 * the pulse interval has passed since a given start time. The other checks whether an image scrap
 * carries a slideshow placeholder instruction.
 */
package com.garviria.renrenex.editor.manipulator.executor

import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.placeholder.SlideshowPlaceholderInstruction
import com.garviria.renrenex.util.AppEnvironment
import io.reactivex.Single
import java.util.concurrent.TimeUnit

fun <T> Single<T>.delayAtLeast(startMillis: Long) = delayAtLeastInternal(startMillis)

// Delays the item so that at least the pulse interval has passed since startMillis.
private fun <T> Single<T>.delayAtLeastInternal(startMillis: Long)
  : Single<T> =
  flatMap { item ->
    val remainingInterval =
      AppEnvironment.TimeoutDurations.pulseInterval.inWholeMilliseconds - (System.currentTimeMillis() - startMillis)
    // Example: with a 500 ms interval and 200 ms already elapsed, the item waits 300 ms; at 500 ms
    // or more it passes through at once.
    if (remainingInterval > 0) {
      Single.just(item).delay(remainingInterval, TimeUnit.MILLISECONDS)
    } else {
      Single.just(item)
    }
  }

fun ImageScrapModel.hasSlideshowInstruction(): Boolean {
  return containsSlideshowPlaceholder()
}

private fun ImageScrapModel.containsSlideshowPlaceholder(): Boolean {
  // A null instruction list or one without a slideshow instruction yields false.
  return placeholderInstructions
    ?.filterIsInstance<SlideshowPlaceholderInstruction>()
    ?.firstOrNull()
    ?.let { true } == true
}
