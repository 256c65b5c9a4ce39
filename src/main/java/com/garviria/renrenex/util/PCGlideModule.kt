/*
 * Configures Glide with fixed-size memory and disk caches and turns off manifest module scanning.
 * It also registers decoders that turn streams, byte buffers and file descriptors into DataHolder
 * results. These decoders share one Downsampler and one WebP decoder built from Glide's own pools.
 * They sit in a "CBImage" bucket ranked ahead of the animation and bitmap buckets, and a
 * String-to-InputStream loader is registered as well.
 */
package com.garviria.renrenex.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.os.ParcelFileDescriptor
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.garviria.renrenex.common.model.DataHolder
import glidemodule.BaseGlideModule
import imagedecode.AssetFileDescriptorImageDecoder
import imagedecode.ByteBufferImageDecoder
import imagedecode.CbImageDecoder
import imagedecode.ParcelFileDescriptorImageDecoder
import imagedecode.StreamImageDecoder
import imagedecode.UserAgentStringLoader
import java.io.InputStream
import java.nio.ByteBuffer

class PCGlideModule : BaseGlideModule() {
  override fun applyOptions(context: Context, builder: GlideBuilder) {
    // The memory cache limit in bytes is 50 * 1024 * 1024 = 52,428,800.
    builder.setMemoryCache(LruResourceCache(MEMORY_CACHE_SIZE.toLong()))
    // The disk cache lives in the app's internal cache directory, capped at 314,572,800 bytes.
    builder.setDiskCache(com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE.toLong()))
  }

  /**
   * Returning false stops Glide from looking for modules declared in AndroidManifest metadata.
   */
  override fun isManifestParsingEnabled(): Boolean {
    return false
  }

  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    // Base registrations come first, so the appends below add to them.
    super.registerComponents(context, glide, registry)

    val imageHeaderParsers = registry.imageHeaderParsers
    val bitmapPool = glide.bitmapPool
    val arrayPool = glide.arrayPool

    val downsampler = Downsampler(
      imageHeaderParsers,
      context.resources.displayMetrics,
      bitmapPool,
      arrayPool
    )

    val webpDecoder = com.bumptech.glide.integration.webp.decoder.ByteBufferWebpDecoder(context, arrayPool, bitmapPool)
    val factoryLabels = listOf("CBImage", "Animation", "Bitmap", "BitmapDrawable")

    // Decoders in the CBImage bucket are considered before those in Animation, Bitmap and
    // BitmapDrawable.
    registry.setResourceDecoderBucketPriorityList(factoryLabels)

    val streamDecoder = StreamImageDecoder(downsampler, imageHeaderParsers, bitmapPool, arrayPool, webpDecoder)
    // Within a bucket Glide tries decoders in append order, so for ByteBuffer input CbImageDecoder
    // is tried before ByteBufferImageDecoder. The last append uses the three-argument overload,
    // which registers a model loader factory for String models rather than a decoder.
    registry
      .append("CBImage", InputStream::class.java, DataHolder::class.java, streamDecoder)
      .append("CBImage", ByteBuffer::class.java, DataHolder::class.java, CbImageDecoder(downsampler, imageHeaderParsers, bitmapPool, webpDecoder))
      .append("CBImage", ByteBuffer::class.java, DataHolder::class.java, ByteBufferImageDecoder(bitmapPool))
      .append("CBImage", ParcelFileDescriptor::class.java, DataHolder::class.java, ParcelFileDescriptorImageDecoder(bitmapPool))
      .append("CBImage", AssetFileDescriptor::class.java, DataHolder::class.java, AssetFileDescriptorImageDecoder(bitmapPool))
      .append(String::class.java, InputStream::class.java, UserAgentStringLoader.Factory())
  }

  private companion object {
    /**
     * Both products, 314,572,800 and 52,428,800, fit in Int and are widened with toLong where they
     * are used.
     */
    private const val DISK_CACHE_SIZE = 300 * 1024 * 1024 // 300 MB
    private const val MEMORY_CACHE_SIZE = 50 * 1024 * 1024 // 50 MB
  }
}
