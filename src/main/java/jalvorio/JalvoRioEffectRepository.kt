/*
 * Applies a masked effect to a bitmap and caches the rendered results on disk, keyed by the
 * combined pixel hash of the image and the prepared mask. applyPathEffect and applyRectEffect each
 * build a mask the size of the image and pass it to applyEffect. applyEffect prepares the mask,
 * builds the key and asks the Store. The Store's fetcher reads a PNG file named after the key
 * hash, or renders a new bitmap and writes it from a background coroutine. writingKeys is shared
 * between the writer and the reader so that a file still being written is never decoded.
 */
package jalvorio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.RectF

import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope

import effects.JalvoRioEffectGenerator

import masking.MaskPathFactory

import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.Validator

import org.mobilenativefoundation.store.store5.impl.extensions.get

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class JalvoRioEffectRepository(
    private val context: Context,
    androidFileUtil: FileStore
) {
    private val tag: String = checkTag("JalvoRioEffectRepository")

    /**
     * Built on first use. The validator rejects recycled bitmaps, and with the zero-size memory
     * policy each lookup relies on the fetcher.
     */
    private val store: Store<CyvoZoKey, Bitmap> by lazy {
        StoreBuilder.from(createFetcher())
            .cachePolicy(createMemoryCache()) // Disable memory cache
            .validator(createValidator())
            .build()
    }

    /**
     * The directory is not created here; writeDiskCache runs mkdirs before the first file is
     * written into it.
     */
    private val cacheDir: File by lazy {
        val cacheRootDir = androidFileUtil.getScopeDirectory(StorageScope.PublicCacheFrequentClear)
        File(cacheRootDir, "paper_tear_effect")
    }

    // Hashes of keys whose disk cache file is currently being written
    private val writingKeys = ConcurrentHashMap.newKeySet<Int>()
    /**
     * Uses the Default dispatcher, so disk writes launched here keep running after the fetch that
     * started them has returned.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private fun createFetcher(): Fetcher<CyvoZoKey, Bitmap> {
        // The rendered bitmap is returned at once while its write runs at the same time, so a
        // later fetch for the same key may find that write still in progress.
        return Fetcher.of { key ->
            // 1. Read from disk cache
            val cachedBitmap = readDiskCache(key)
            if (cachedBitmap != null)
                cachedBitmap
            else {
                // 2. Generate the bitmap and write it to disk cache in background
                val bitmap = renderBitmap(JalvoRioEffectGenerator(context), key)
                scope.launch {
                    writeDiskCache(key, bitmap)
                }
                bitmap
            }
        }
    }

    private fun createMemoryCache(): MemoryPolicy<CyvoZoKey, Bitmap> = MemoryPolicy.builder<CyvoZoKey, Bitmap>().setMaxSize(0).build()

    /**
     * A recycled bitmap counts as invalid, so the Store will not hand it out.
     */
    private fun createValidator(): Validator<Bitmap> = Validator.by { field -> !field.isRecycled() }

    companion object {}

    private fun renderBitmap(
        jalvoRioEffectGenerator: JalvoRioEffectGenerator,
        key: CyvoZoKey
    ): Bitmap {
        val startTs = System.currentTimeMillis()

        val newBitmap = jalvoRioEffectGenerator.generate(key.imageBitmap, key.maskBitmap)

        val timeGapMs = System.currentTimeMillis() - startTs
        logDebug(
            tag,
            msg = "Generated bitmap in ${timeGapMs}ms (${key.hashCode()}, bitmap size: ${key.imageBitmap.width}x${key.imageBitmap.height}, mask size: ${key.maskBitmap.width}x${key.maskBitmap.height})"
        )

        return newBitmap
    }

    private fun readDiskCache(key: CyvoZoKey): Bitmap? {
        return try {
            // Decoding a half-written PNG could fail or give a partial image, so returning null
            // here makes the fetcher render again.
            if (writingKeys.contains(key.hashCode())) {
                logDebug(
                    tag,
                    msg = "Skip reading disk cache since it's still being written (${key.hashCode()})"
                )
                return null
            }

            // The file name is the key's hash as decimal text, so a hash of -12345 reads the file
            // "-12345".
            val cacheFile = File(cacheDir, key.hashCode().toString())
            if (!cacheFile.exists()) return null

            FileInputStream(cacheFile).use { inputStream ->
                val startTs = System.currentTimeMillis()

                // decodeStream returns null when the data cannot be decoded, and the fetcher
                // treats that as a miss and renders.
                val result = android.graphics.BitmapFactory.decodeStream(inputStream)

                val timeGapMs = System.currentTimeMillis() - startTs
                logDebug(tag, msg = "Read disk cache in ${timeGapMs}ms (${key.hashCode()})")
                result
            }
        } catch (e: Exception) {
            // Any read failure becomes a cache miss instead of an error for the caller.
            logError(tag, msg = "Failed to read disk cache (${key.hashCode()})", t = e)
            null
        }
    }

    private fun writeDiskCache(
        key: CyvoZoKey,
        bitmap: Bitmap
    ) {
        try {
            val cacheFile = File(cacheDir, key.hashCode().toString())
            if (cacheFile.parentFile?.exists() == false) {
                cacheFile.parentFile?.mkdirs()
            }

            // The hash is marked before the stream opens, so readers skip the file from the moment
            // it is created or truncated.
            writingKeys.add(key.hashCode())
            FileOutputStream(cacheFile).use { outputStream ->
                val startTs = System.currentTimeMillis()

                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(
                    android.graphics.Bitmap.CompressFormat.PNG,
                    100,
                    outputStream
                )

                val timeGapMs = System.currentTimeMillis() - startTs
                logDebug(tag, msg = "Write disk cache in ${timeGapMs}ms (${key.hashCode()})")
            }
        } catch (e: Exception) {
            logError(tag, msg = "Failed to write disk cache (${key.hashCode()})", t = e)
        } finally {
            // Runs on success and on failure, so a failed write never leaves its key blocked for
            // readers.
            writingKeys.remove(key.hashCode())
        }
    }

    suspend fun applyEffect(imageBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
        // The key is built from the prepared mask, so two raw masks that prepare to the same
        // pixels share one cache entry.
        val processedMask = JalvoRioEffectGenerator.prepareMask(maskBitmap)

        val startTs = System.currentTimeMillis()
        val key = CyvoZoKey(imageBitmap, processedMask)
        val timeGapMs = System.currentTimeMillis() - startTs
        logDebug(
            tag,
            msg = "Generated cache key in ${timeGapMs}ms (${key.hashCode()}, bitmap size: ${imageBitmap.width}x${imageBitmap.height}, mask size: ${processedMask.width}x${processedMask.height})"
        )

        val getStartTs = System.currentTimeMillis()

        val fullMaskedBitmap = store.get(key)

        val getTimeGapMs = System.currentTimeMillis() - getStartTs
        logDebug(
            tag,
            msg = "Get bitmap from store in ${getTimeGapMs}ms (${key.hashCode()})"
        )
        // The caller gets its own immutable copy, separate from the bitmap that a background write
        // may still be compressing.
        return fullMaskedBitmap.copy(fullMaskedBitmap.config, false)
    }

    suspend fun applyPathEffect(imageBitmap: Bitmap, path: Path, isNormalizedPath: Boolean = false): Bitmap {
        // The mask is sized to the image, so it lines up pixel for pixel with imageBitmap in the
        // key.
        val mask = MaskPathFactory.createFromPath(
            path = path,
            bitmapWidth = imageBitmap.width,
            bitmapHeight = imageBitmap.height,
            isNormalizedPath = isNormalizedPath
        )

        return applyEffect(imageBitmap, mask)
    }

    /**
     * The default rect, from 0 to 1 on both axes, is normalized and covers the whole image.
     */
    suspend fun applyRectEffect(imageBitmap: Bitmap, rect: RectF = RectF(0f, 0f, 1f, 1f)): Bitmap {
        val mask = MaskPathFactory.createFromRect(
            normalizedRect = rect,
            bitmapWidth = imageBitmap.width,
            bitmapHeight = imageBitmap.height
        )

        return applyEffect(imageBitmap, mask)
    }
}
