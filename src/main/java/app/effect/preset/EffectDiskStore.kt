/*
 * Keeps one value of type T that comes from a remote source and is cached in a file on disk, by
 * handing four suspend callbacks to a Store built by SingletonStoreUtil. Fetching, reading,
 * writing and deleting all run on Dispatchers.IO, and the file callbacks catch any exception and
 * log it, with reads then returning null. Writes serialize with Gson while reads parse through
 * textToObjectCallback, so the two must agree on the text format. start, stop and getResult each
 * forward to helpers on that same Store.
 */
package app.effect.preset

import com.garviria.util.SingletonStoreUtil
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException
import com.garviria.util.getFresh
import com.garviria.util.getFromStore
import com.garviria.util.invokeAndAwait
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.mobilenativefoundation.store.store5.Store
import java.io.File

internal class EffectDiskStore<T : Any>(
  private val diskCacheFilePath: String,
  private val gson: Gson,
  private val fetchRemoteDataCallback: suspend () -> T,
  private val textToObjectCallback: suspend (String) -> T?,
) {

  private val cacheWorker: Store<Unit, T> = SingletonStoreUtil.buildStore(
    fetchValue = ::fetchDataFromServer,
    readCache = ::readDiskCache,
    saveCache = ::writeDiskCache,
    deleteCache = ::deleteDiskCache,
  )

  /**
   * The Unit parameter matches the store's key type; a missing file is skipped, and a failed
   * delete is only logged.
   */
  private suspend fun deleteDiskCache(unit: Unit): Unit = withContext(Dispatchers.IO) {
    try {
      val diskCache: File = File(diskCacheFilePath)
      if(diskCache.exists()) {
        diskCache.delete()
      }
    } catch (e: Exception) {
      logException(DebugException("Failed to delete filter disk cache: $e"), Logger.Severity.ERROR, null)
    }
  }

  private suspend fun fetchDataFromServer(): T = withContext(Dispatchers.IO) {
    fetchRemoteDataCallback()
  }

  private suspend fun readDiskCache(): T? = withContext(Dispatchers.IO) {
    try {
      val diskCache = File(diskCacheFilePath)
      // A missing path or a directory counts as having no cached value, so this returns null
      // instead of reading.
      if(diskCache.exists().not() || diskCache.isFile.not()) {
        return@withContext null
      }
      val text = diskCache.readText()
      textToObjectCallback(text)
    } catch (e: Exception) {
      logException(DebugException("Failed to read filter from disk cache: $e"), Logger.Severity.ERROR, null)
      // Any read or parse failure yields null, so the store sees an empty cache rather than an
      // error.
      null
    }
  }

  private suspend fun writeDiskCache(value: T): Unit = withContext(Dispatchers.IO) {
    try {
      val diskCache = File(diskCacheFilePath)
      // This JSON must be text that textToObjectCallback can turn back into T for cached values to
      // load.
      val text = gson.toJson(value)
      diskCache.writeText(text)
    } catch (e: Exception) {
      logException(DebugException("Failed to write filter to disk cache: $e"), Logger.Severity.ERROR, null)
    }
  }

  suspend fun start() {
    cacheWorker.invokeAndAwait()
  }

  suspend fun stop() {
    cacheWorker.getFromStore()
  }

  suspend fun getResult(): T {
    return cacheWorker.getFresh()
  }
}
