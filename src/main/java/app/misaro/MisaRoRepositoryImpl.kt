/*
 * Produces styled bitmaps and the effect list, falling back to local data when the device is
 * offline. getMisaRoResult first looks in a disk cache whose file name is hashed from the caller's
 * key and the effect name. On a miss, and only when online, it scales the input, sends it as
 * Base64 JSON through MisaRoApi, decodes the reply and writes it back to the cache as JPEG.
 * getAllEffects serves the list saved in LocalMisaRoSource while offline and refreshes that saved
 * list whenever it fetches from the network.
 */
package app.misaro

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garviria.renrenex.api.repo.ml.LocalMisaRoSource
import com.garviria.renrenex.common.exception.NoInternetException
import com.garviria.util.android.ext.decodeBase64
import com.garviria.util.android.ext.encodeToBase64
import com.garviria.util.android.ext.scaleToFit
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.file.FileStore
import com.garviria.util.file.Md5FileNameHasher
import com.garviria.util.file.StorageScope
import com.garviria.util.json.buildJsonObject
import app.util.tryOrNull
import connectivity.NetworkState
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import java.io.FileInputStream

class MisaRoRepositoryImpl(
    contentServerRetrofit: Retrofit,
    androidFileUtil: FileStore,
    private val phoneStatusRepository: NetworkState,
        private val localMisaRoSource: LocalMisaRoSource
) : MisaRoRepository {

    /**
     * Built from the injected Retrofit, so the base URL and Gson conversion come from that
     * instance.
     */
    private val misaRoApi =
        contentServerRetrofit.create(MisaRoApi::class.java)

    /**
     * Lazy, so the storage directory is only resolved on the first cache read or write, not at
     * construction.
     */
    private val cacheDirectory: File by lazy {
        File(
            androidFileUtil.getScopeDirectory(StorageScope.PublicCacheFrequentClear),
            "style_transfer"
        )
    }

    private val fileNamer = Md5FileNameHasher()

    // One cache file per combination of source key and effect.
    private fun cacheFile(diskCacheKey: String, styleName: String): File {
        // For example, key "img42" with effect "sketch" hashes "img42:sketch", so the same photo
        // gets a separate file for each effect.
        return File(cacheDirectory, fileNamer.hash("$diskCacheKey:$styleName"))
    }

    private fun loadCachedBitmap(diskCacheKey: String, styleName: String): Bitmap? {
        val file = cacheFile(diskCacheKey, styleName)
        // A missing file counts as a cache miss without opening a stream.
        if (!file.exists()) return null
        return tryOrNull {
            FileInputStream(file).use { BitmapFactory.decodeStream(it) }
        }
    }

    private fun saveToCache(diskCacheKey: String, styleName: String, bitmap: Bitmap) {
        tryOrNull {
            val file = cacheFile(diskCacheKey, styleName)
            // Creates cacheDirectory on first save; nothing else creates it.
            file.parentFile?.mkdirs()
            // Quality 80 JPEG, so cached results are lossy and lose any transparency.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
            logDebug(TAG, "saved to cache")
        }
    }

    override suspend fun getAllEffects(): List<MisaRoEffect> {
        // Offline, the saved list is returned and no request is made.
        if (!phoneStatusRepository.isConnected()) {
            return localMisaRoSource.getEffects()
        }

        val response = misaRoApi.fetchEffects()
        // Saves the fresh list before returning it, so later offline calls see this version.
        localMisaRoSource.updateSavedEffects(response.results)
        return response.results
    }

    override suspend fun getMisaRoResult(
        inputBitmap: Bitmap,
            styleName: String,
            diskCacheKey: String?
    ): MisaRoResult {
        // A null key skips both the cache lookup and the later save.
        if (diskCacheKey != null) {
            val cached = loadCachedBitmap(diskCacheKey, styleName)
            if (cached != null) {
                logDebug(TAG, "loaded from cache")
                return MisaRoResult(bitmap = cached)
            }
        }

        // Connectivity is checked only after a cache miss, so cached results still load offline.
        if (!phoneStatusRepository.isConnected()) {
            throw NoInternetException()
        }
        val persistent = buildJsonObject {
            // Caps the upload at 768 by 768 before encoding.
            putValue(
                    "initial_image_b64", inputBitmap.scaleToFit(768, 768).encodeToBase64(true)
            )
            putValue("effect_name", styleName)
        }
        // No key is passed, so the header takes the default from MisaRoConfig.
        val response = misaRoApi.submitMisaRo(persistent)
        val resultBitmap = response.stylizedImageB64.decodeBase64()
        if (diskCacheKey != null) {
            saveToCache(diskCacheKey, styleName, resultBitmap)
        }
        // Only network results carry a face count; results from the cache leave it null.
        return MisaRoResult(
                bitmap = resultBitmap,
                numDetectedFaces = response.totalDetectedFaces
        )
    }

    companion object {
        private val TAG = checkTag("MisaRo")
    }
}
