package com.garviria.renrenex.image.elrodor

import android.graphics.Bitmap
import android.widget.ImageView
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.util.setCBImage
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeMainSingle
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.rx2.await

/**
 * Define the url you want to loadImage.
 */
class CBImageRequest(
  val url: String,

  /** Set the image size you want to load */
  val displaySize: DisplaySize,

  /** Set the mechanism how to handle the image on disk */
  val loadStrategy: LoadStrategy,

  /** Set the mechanism how to handle the image on disk */
  val saveStrategy: SaveStrategy,

  /** The path to the disk cache file related to the url */
  val backupPath: String?,

  val fallbackPcAssetEnabled: Boolean,

  /** Set the timeout for downloading the image. */
  val timeout: Long,

  /** Set the Lifecycle, an Activity or a Fragment for binding the loading */
  private val requestLifecycle: ManagerLifecycle,
) {
  init {
    // backupPath is needed whenever the disk may be read or written
    if (loadStrategy != LoadStrategy.NoBackup || saveStrategy != SaveStrategy.DoNotSave) {
      // Throws IllegalArgumentException at construction, so a request that touches disk never
      // reaches the loader without a path.
      requireNotNull(backupPath)
    }
  }

  fun firstBitmap(): Maybe<Bitmap> {
    return toObservable()
      .flatMap { cbImage ->
        val bitmap = cbImage.toBitmap()
        // A holder that cannot become a bitmap is dropped, so firstElement completes empty instead
        // of failing.
        if (bitmap == null) Observable.empty<Bitmap>() else Observable.just(bitmap)
      }
      .firstElement()
  }

  fun singleBitmapResult(): Single<Opt<Bitmap>> {
    // Single cannot emit null, so a missing bitmap is carried inside Opt.
    return single().map { Opt(it.toBitmap()) }
  }

  fun toObservable(): Observable<DataHolder<*>> {
    return single()
      .toObservable()
  }

  /**
   * When the request lifecycle completes first, takeUntil ends this Single with a
   * CancellationException error.
   */
  fun single(): Single<DataHolder<*>> {
    return ElroDor.getInstance()
      .loadImage(this)
      .takeUntil(requestLifecycle.asCompletable())
  }

  suspend fun awaitImage(): DataHolder<*> {
    return single().await()
  }

  /**
   * Blocks the calling thread until loading ends and rethrows any load error.
   */
  fun blockingImage(): DataHolder<*> {
    return single().blockingGet()
  }

  fun stop() {
    requestLifecycle.stop()
  }

  suspend fun load(): MediaContentType? {
    return ElroDor.getInstance().loadImageSuspend(this)
  }

  fun loadInto(imageView: ImageView) {
    // Records on the view which request it was last given.
    imageView.tag = this
    ElroDor.getInstance()
      .loadImage(this)
      .observeMainSingle()
      .subscribeUntil(requestLifecycle.asCompletable()) { image ->
        if (imageView.tag === this) {
          imageView.setCBImage(image)
        }
      }
  }

  override fun toString(): String {
    return "CBImageRequest(url='$url', displaySize=$displaySize, loadStrategy=$loadStrategy, " +
      "saveStrategy=$saveStrategy, backupPath=$backupPath, fallbackPcAssetEnabled=$fallbackPcAssetEnabled, " +
      "timeout=$timeout, requestLifecycle=$requestLifecycle)"
  }
}
