/*
 * Keeps a PageCollage alive across an Android Bundle. save writes the collage's JSON to a private
 * file and stores that file's path in the bundle, along with the id, page id, thumbnail path and
 * note. restore reads those entries back, parses the file through the translator and rebuilds the
 * PageCollage. The cacheFile field is shared by both calls, so later saves overwrite the same file
 * while it still exists. Parse and I/O failures are logged or wrapped and rethrown as
 * CorruptCacheException.
 */
package com.garviria.renrenex.translator

import android.os.Bundle
import android.text.TextUtils
import com.garviria.renrenex.model.CorruptCacheException
import com.garviria.renrenex.model.collage.PageCollage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.FileUtils
import com.garviria.util.file.StorageScope
import logging.EventLogger
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

class BundleCollageCache(
    private val jsonTranslator: ICollageJsonTranslator,
    private val fileUtil: FileStore?,
    private val logger: EventLogger?
) : CollageCache {

    private var cacheFile: File? = null

    @Throws(CorruptCacheException::class)
    override fun save(collage: PageCollage, bundle: Bundle) {
        // Reuse the earlier file only if it still exists on disk; otherwise ask the file store for
        // a new empty JSON file in private root storage.
        cacheFile =
            cacheFile?.takeIf { it.exists() }
                ?: fileUtil?.createEmptyFile(FileExtension.Json, StorageScope.PrivateRoot)
        try {
            FileUtils.writeBytes(
                cacheFile!!,
                jsonTranslator.toJsonDefault(collage).toByteArray(Charset.defaultCharset())
            )
            with(bundle) {
                // restore checks this flag first and rejects the bundle if it is missing, even
                // when the other keys are present.
                putBoolean("there was saved data", true)
                putLong("collage_collage_id", collage.id)
                putString("collage_page_id", collage.pageId)
                // A missing thumbnail is stored as an empty string, and restore turns an empty
                // path back into a null thumb.
                putString("collage_thumbnail_path", collage.thumb?.absolutePath ?: "")
                putString("collage_json_file", cacheFile!!.absolutePath)
                collage.note.also {
                    // A null or empty note is stored as "", and restore maps "" back to null.
                    putString("collage_editor_action", if (!TextUtils.isEmpty(it)) it else "")
                }
            }
        } catch (e: Throwable) {
            throw CorruptCacheException("Collage bundle cache is corrupt", e)
        }
    }

    override fun restore(bundle: Bundle): PageCollage {
        if (bundle.getBoolean("there was saved data", false).not())
            throw CorruptCacheException("Collage bundle cache is corrupt")

        val collageId = bundle.getLong("collage_collage_id")
        val thumbPath = bundle.getString("collage_thumbnail_path")
        val pageId: String? = bundle.getString("collage_page_id")
        val cacheFilePath = bundle.getString("collage_json_file")
        val editorAction = bundle.getString("collage_editor_action")?.let {
            if (it.isEmpty()) null else it
        }

        // All three strings must be present, but thumbPath may be empty because that encodes "no
        // thumbnail".
        if (pageId == null)
            throw CorruptCacheException("Collage bundle cache is corrupt : pageId is null")

        if (cacheFilePath == null)
            throw CorruptCacheException("Collage bundle cache is corrupt : cacheFile is null")

        if (thumbPath == null)
            throw CorruptCacheException("Collage bundle cache is corrupt : thumbPath is null")

        // Keep any file already held by this instance; otherwise adopt the bundled path so the
        // next save overwrites that file.
        cacheFile = cacheFile ?: File(cacheFilePath)

        return try {
            val json = String(FileUtils.readBytes(File(cacheFilePath)))
            // The file was written by toJsonDefault, which uses A3, so it is parsed as A3 here.
            val collage = jsonTranslator.parseCollageWithId(
                struct = json,
                version = CollageRoot.VersionEnum.A3,
                collageId = collageId
            ).apply {
                thumb = if (thumbPath.isEmpty()) null else File(thumbPath)
                note = editorAction
            }
            PageCollage(pageId, collage)
        } catch (error: Throwable) {
            // The cause is logged here before being wrapped; save wraps without logging.
            logger?.logException(error)
            throw CorruptCacheException("Collage bundle cache is corrupt", error)
        }
    }
}
