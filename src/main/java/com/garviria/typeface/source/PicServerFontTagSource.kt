/*
 * Supplies font tags from a content server and keeps a JSON copy on disk. The tag store is built
 * from three suspend functions: a server fetch, a disk read and a disk write. Each of them
 * switches to Dispatchers.IO and logs its failures. Only the server fetch rethrows; the disk read
 * turns errors into null, and the write drops them. getFontTags wraps the store's getFresh call in
 * an Rx Single.
 */
package com.garviria.typeface.source

import app.network2.StoreApi
import com.garviria.util.SingletonStoreUtil
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.garviria.util.getFresh
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fonts.FontTag
import io.reactivex.Single
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.await

class PicServerFontTagSource(
    contentApiRetrofit: Retrofit,
    private val diskCacheFilePath: String,
    private val gson: Gson,
) : FontTagSource {

    /**
     * The Retrofit implementation of StoreApi is created once for each instance and reused for
     * every fetch.
     */
    private val contentApi = contentApiRetrofit.create(StoreApi::class.java)

    // Font tags are fetched from the server and kept in a disk cache file.
    private val tagCache = SingletonStoreUtil.buildStore<List<FontTag>>(
        fetchValue = this::getFontTagsFromServer,
        readCache = this::readDiskCache,
        saveCache = this::writeDiskCache
    )

    private suspend fun getFontTagsFromServer(): List<FontTag> = withContext(Dispatchers.IO) {
        try {
            // Only one request is made, and each returned item is converted with
            // FontTag.fromResponse.
            contentApi.getTags("FontBundle", 100, 0L).await().items.map { FontTag.fromResponse(it) }
        } catch (e: Exception) {
            logException(DebugException("Failed to get font tags from server: $e"), Logger.Severity.ERROR, null)
            // Failures are logged and rethrown, so no empty list replaces the cached tags and
            // callers of getTags see the server fault.
            throw e
        }
    }

    private suspend fun readDiskCache(): List<FontTag>? = withContext(Dispatchers.IO) {
        try {
            // A missing path, or a path that names a directory, gives null, the same result as a
            // parse failure.
            val file = File(diskCacheFilePath).takeIf { it.exists() && it.isFile } ?: return@withContext null
            // The TypeToken keeps the generic List<FontTag> type for Gson. A plain class argument
            // would leave the element type unknown.
            gson.fromJson<List<FontTag>>(file.readText(), object : TypeToken<List<FontTag>>() {}.type)
        } catch (e: Exception) {
            logException(DebugException("Failed to read font tags from disk cache: $e"), Logger.Severity.ERROR, null)
            null
        }
    }

    /**
     * Errors are logged and not rethrown, so this returns normally even when the file can't be
     * written.
     */
    private suspend fun writeDiskCache(tags: List<FontTag>) = withContext(Dispatchers.IO) {
        try {
            val file = File(diskCacheFilePath)
            val content = gson.toJson(tags)
            // writeText replaces the whole file, so the cache holds only the latest tag list.
            file.writeText(content)
        } catch (e: Exception) {
            logException(DebugException("Failed to write font tags to disk cache: $e"), Logger.Severity.ERROR, null)
        }
    }

    override fun getFontTags(): Single<List<FontTag>> =
        rxSingle(Dispatchers.IO) {
            // rxSingle runs this suspend call on Dispatchers.IO for each subscription and emits
            // its result or error.
            tagCache.getFresh()
        }
}
