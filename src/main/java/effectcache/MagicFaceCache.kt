package effectcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.garviria.util.file.FileStore
import com.garviria.util.file.Md5FileNameHasher
import com.garviria.util.file.StorageScope
import java.io.File

/**
 * Results kept on disk, one file per key (its md5 hash) in one directory: a key already stored is
 * read back instead of computed again.
 */
class MagicFaceCache<T>(
    private val directory: File,
    private val read: (File) -> T?,
    private val write: (T, File) -> Unit,
) {
    private val fileNamer = Md5FileNameHasher()

    private fun fileOf(key: String) = File(directory, fileNamer.hash(key))

    suspend fun getOrCompute(key: String, compute: suspend () -> T): T {
        val file = fileOf(key)
        if (file.exists()) read(file)?.let { return it }
        return compute().also { put(key, it) }
    }

    fun put(key: String, value: T) {
        directory.mkdirs()
        write(value, fileOf(key))
    }

    companion object
}

/**
 * A bitmap cache (PNG files) in the named directory of the app's frequently cleared cache.
 */
fun MagicFaceCache.Companion.create(context: Context, directoryName: String, fileUtil: FileStore): MagicFaceCache<Bitmap> =
    MagicFaceCache(
        File(fileUtil.getScopeDirectory(StorageScope.PublicCacheFrequentClear), directoryName),
        { file -> BitmapFactory.decodeFile(file.path) },
        { bitmap, file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } },
    )
