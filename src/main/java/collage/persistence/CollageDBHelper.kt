/*
 * Stores collages in the "collages" SQLite table and reads them back as ids, structure JSON
 * strings, thumbnail entries or parsed Collage objects. createRecord inserts a placeholder row
 * that updateCollage later fills in. Until that row is marked user-saved, it appears in
 * getNotUserSavedCollageIds but not in getCollageThumbnails. Deletes and updates run inside
 * runInTransaction and call the registered listeners only when exactly one row changed;
 * createRecord notifies no one. Stored thumbnail paths pass through FileStore.toDisplayPath, which
 * this code refuses to call before the store reports ready.
 */
package collage.persistence

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.repository.CollageThumbnail
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.getFloatByName
import com.garviria.util.android.ext.getIntByName
import com.garviria.util.android.ext.getLongByName
import com.garviria.util.android.ext.getStringByName
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.recordException
import com.garviria.util.file.FileStore
import java.io.File

class CollageDBHelper(
    private val context: Context,
    private val jsonTranslator: ICollageJsonTranslator,
    private val fileUtil: FileStore
) {

    /**
     * Opened on first access, so constructing the helper does not touch the database; all later
     * calls share this one handle.
     */
    private val database by lazy { context.databaseHelper.writableDatabase }

    /**
     * Listeners are never removed here. One added twice is called twice for each change.
     */
    private val listeners = ArrayList<OnChangeListener>()

    fun addListener(listener: OnChangeListener) {
        listeners.add(listener)
    }

    /**
     * Called after a delete or update that affected exactly one row.
     */
    fun interface OnChangeListener {
        fun onChanged()
    }

    /**
     * The cursor must already be positioned on a row that has _id, struct_json and thumb_path, or
     * getColumnIndexOrThrow throws. The JSON is always parsed as version A3.
     */
    private fun getCollageFromCursor(cursor: Cursor): Collage {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val structJson = cursor.getString(cursor.getColumnIndexOrThrow("struct_json"))
        val thumbPath = cursor.getString(cursor.getColumnIndexOrThrow("thumb_path"))
        val collage = jsonTranslator.parseCollageWithId(
            struct = structJson,
            version = CollageRoot.VersionEnum.A3,
            collageId = id
        )
        // TextUtils.isEmpty is true for null or "". A row from createRecord whose thumbnail was
        // never set therefore gets a null thumb, and the file store is not checked.
        val thumbFile = if (TextUtils.isEmpty(thumbPath)) {
            null
        } else {
            if (!fileUtil.isReady) {
                throw UninitializedPropertyAccessException("PhotoBoard PictureFiles has not initialized yet. PhotoBoard requires external storage to use.")
            }
            File(fileUtil.toDisplayPath(thumbPath))
        }
        collage.thumb = thumbFile
        return collage
    }

    /**
     * A false result, such as an update that matched no row, skips every listener.
     */
    private fun notifyListeners(success: Boolean) {
        if (success) listeners.forEach { it.onChanged() }
    }

    /**
     * Commits whenever the block returns without throwing, even if it returns false, so an update
     * matching zero rows is still committed. On an exception the transaction rolls back, the error
     * is recorded and rethrown to the caller.
     */
    private fun SQLiteDatabase.runInTransaction(block: SQLiteDatabase.() -> Boolean): Boolean {
        beginTransaction()
        try {
            val dbResult = block.invoke(this)
            // Must run before endTransaction in the finally block; without it, endTransaction
            // rolls the changes back.
            this.setTransactionSuccessful()
            return dbResult
        } catch (e: Exception) {
            recordException(e)
            throw e
        } finally {
            endTransaction()
        }
    }

    /**
     * Inserts a row with defaults: not user-saved, no video, aspect ratio 1.0, one page, empty
     * thumbnail. It returns the new row id. It runs outside a transaction and does not notify
     * listeners.
     */
    fun createRecord(): Long {
        logDebugWithTag("createNewDBRecord", TAG)

        // Epoch milliseconds, the value getCollageIdsModifiedAfter compares against.
        val now = System.currentTimeMillis()

        val contentValue = ContentValues()
        contentValue.put("thumb_path", "")
        contentValue.put("modified_time", now)
        contentValue.put("user_saved_collage", 0)
        contentValue.put("has_video", 0)
        contentValue.put("aspect_ratio", 1.0)
        contentValue.put("page_count", 1)

        val row = database.insert("collages", null, contentValue)

        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        if (row == -1L)
            throw RuntimeException("CollageRepository#putCollage: cannot insert the collage")

        return row
    }

    fun deleteCollage(collageId: Long): Boolean {
        // Deleting a missing id removes zero rows, so the result is false. The transaction still
        // commits and no listener is called.
        val success = database.runInTransaction {
            (database.delete(
                "collages",
                "_id" + "=" + collageId,
                null
            ) == 1)
        }
        notifyListeners(success)
        return success
    }

    /**
     * Returns every row id as a string, in no guaranteed order. An empty table gives an empty
     * list.
     */
    fun getAllCollageIds(): List<String> {
        logDebugWithTag("getAllCollageIds", TAG)
        val cursor = database.query(
            "collages",
            arrayOf("_id"),
            null,
            null,
            null,
            null,
            null
        )

        cursor.use {
            return if (cursor == null || !cursor.moveToFirst()) {
                emptyList()
            } else {
                val collageIds = arrayListOf<String>()
                do {
                    cursor.getStringByName("_id")?.let { collageIds.add(it) }
                } while (cursor.moveToNext())
                collageIds
            }
        }
    }

    /**
     * The comparison is strict: with timeStamp 1000, a row whose modified_time is exactly 1000 is
     * left out. Updates made without a modifiedTime keep the old time, so they do not show up
     * here. A negative value fails the require with IllegalArgumentException.
     */
    fun getCollageIdsModifiedAfter(timeStamp: Long): List<String> {
        logDebugWithTag("getAllCollageIdsModifiedAfter $timeStamp", TAG)
        require(timeStamp >= 0) { "time stamp $timeStamp cannot be negative" }
        val collageIds = arrayListOf<String>()

        val cursor = database.query(
            "collages",
            arrayOf("_id", "modified_time"),
            "modified_time" + " > ?",
            arrayOf(timeStamp.toString()),
            null,
            null,
            null,
            null
        )

        cursor.use {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cursor.getStringByName("_id")?.let { collageIds.add(it) }
                } while (cursor.moveToNext())
            }
        }
        return collageIds
    }

    /**
     * Rows with a null struct_json are skipped, so the list can be shorter than the row count.
     */
    fun getAllStructJsons(): List<String> {
        val cursor = database.query(
            "collages",
            arrayOf("struct_json"),
            null,
            null,
            null,
            null,
            null
        )

        cursor.use {
            return if (cursor == null || !cursor.moveToFirst()) {
                emptyList()
            } else {
                val jsons = arrayListOf<String>()
                do {
                    cursor.getStringByName("struct_json")?.let { jsons.add(it) }
                } while (cursor.moveToNext())
                jsons
            }
        }
    }

    /**
     * Throws IllegalArgumentException when no row has this id, closing the cursor first.
     */
    fun getStructJson(id: Long): String {
        val cursor = database.query(
            "collages",
            arrayOf(),
            "_id" + " = " + id, null, null, null, null
        )
        if (cursor == null || !cursor.moveToFirst()) {

            cursor?.close()

            throw IllegalArgumentException("Can not find collage by $id")
        }

        val structJson = cursor.getString(cursor.getColumnIndexOrThrow("struct_json"))
        cursor.close()
        return structJson
    }

    /**
     * Lists only user-saved collages, newest modification first, with display paths already
     * resolved.
     */
    fun getCollageThumbnails(): List<CollageThumbnail> {
        logDebugWithTag("getCollageThumbnails", TAG)
        val cursor = database.query(
            "collages",
            arrayOf(
                "_id",
                "modified_time",
                "thumb_path",
                "aspect_ratio",
                "has_video",
                "page_count"
            ),
            "user_saved_collage" + " = ?",
            arrayOf("1"),
            null,
            null,
            "modified_time" + " DESC"
        )

        // Looked up from ServiceLocator. Inside this method it shadows the constructor's fileUtil.
        val fileUtil = ServiceLocator.get<FileStore>()
        val thumbnails = arrayListOf<CollageThumbnail>()

        // The readiness check runs only when there is at least one row, so an empty result never
        // throws. Because it sits inside use, the cursor is closed even when the check fails.
        if (cursor != null && cursor.moveToFirst()) cursor.use {
            if (!fileUtil.isReady) {
                throw UninitializedPropertyAccessException("PhotoBoard PictureFiles has not initialized yet. PhotoBoard requires external storage to use.")
            }

            do {
                val collageId = cursor.getLongByName("_id")
                val lastModified = cursor.getLongByName("modified_time")
                val thumbPath = fileUtil.toDisplayPath(cursor.getStringByName("thumb_path")!!)
                val aspectRatio = cursor.getFloatByName("aspect_ratio")
                // has_video is written as 1 or 0 by createRecord and updateCollage, so any other
                // value reads as false.
                val hasVideo = cursor.getIntByName("has_video") == 1
                val pageCount = cursor.getIntByName("page_count")
                thumbnails.add(
                    CollageThumbnail(
                        collageId,
                        lastModified,
                        aspectRatio,
                        thumbPath,
                        hasVideo,
                        pageCount
                    )
                )
            } while (cursor.moveToNext())

            cursor.close()
        } else {
            cursor?.close()
        }

        return thumbnails
    }

    /**
     * Returns ids of rows with the flag at 0, such as records made by createRecord that were never
     * saved with isUserSavedCollage true.
     */
    fun getNotUserSavedCollageIds(): List<String> {
        logDebugWithTag("getNotUserSavedCollageIds", TAG)
        val collageIds = arrayListOf<String>()

        database.query(
            "collages", arrayOf(
                "_id",
                "user_saved_collage"
            ), "user_saved_collage" + " = ?", arrayOf("0"), null, null, null
        ).use {
            if (it != null && it.moveToFirst()) {
                do {
                    it.getStringByName("_id")?.let { collageIds.add(it) }
                } while (it.moveToNext())
            }
        }
        return collageIds
    }

    /**
     * Reads only the three columns getCollageFromCursor needs. A missing id throws
     * IllegalArgumentException, and use closes the cursor on both paths.
     */
    fun queryCollageById(id: Long): Collage {
        logDebugWithTag("queryCollageById $id", TAG)
        val cursor = database.query(
            "collages", arrayOf(
                "_id",
                "struct_json",
                "thumb_path"
            ), "_id" + " = " + id, null, null, null, null
        )

        cursor.use {
            if (cursor.moveToFirst()) {
                return getCollageFromCursor(cursor)
            } else {
                throw IllegalArgumentException("cannot move to first record")
            }
        }
    }

    /**
     * thumb_path, the saved flag, aspect ratio, video flag and page count are always overwritten.
     * Omitting pageCount therefore resets it to 1. A missing id changes nothing and returns no
     * error, and listeners are skipped.
     */
    fun updateCollage(
        collageId: Long,
        thumbPath: String,
        isUserSavedCollage: Boolean,
        aspectRatio: Float,
        hasVideo: Boolean,
        pageCount: Int = 1,
        modifiedTime: Long? = null,
        structJson: String? = null
    ) {
        logDebugWithTag(
            "updateToDB " + collageId +
                    ", thumbPath: " + thumbPath +
                    ", isUserSavedCollage: " + isUserSavedCollage +
                    ", aspectRatio: " + aspectRatio +
                    ", hasVideo: " + hasVideo +
                    ", pageCount: " + pageCount +
                    ", modifiedTime: " + modifiedTime +
                    ", structJson: " + structJson, TAG
        )
        (database.runInTransaction {
            val contentValues = ContentValues()
            contentValues.put("thumb_path", thumbPath)
            // A null modifiedTime or structJson leaves the stored column as it was. An update
            // without modifiedTime does not move the row in the modified-time order.
            if (modifiedTime != null) {
                contentValues.put("modified_time", modifiedTime)
            }
            if (structJson != null) {
                contentValues.put("struct_json", structJson)
            }
            contentValues.put(
                "user_saved_collage",
                if (isUserSavedCollage) 1 else 0
            )
            contentValues.put("aspect_ratio", aspectRatio)
            contentValues.put("has_video", if (hasVideo) 1 else 0)
            contentValues.put("page_count", pageCount)

            (update(
                "collages",
                contentValues,
                "_id" + "=" + collageId,
                null
            ) == 1)
        }).also {
            notifyListeners(it)
        }
    }

    /**
     * Rewrites only thumb_path. modified_time stays the same, so getCollageIdsModifiedAfter will
     * not report this change, although listeners are still notified when the row exists.
     */
    fun updateThumbnail(collageId: Long, thumbPath: String) {
        logDebugWithTag("updateThumbnail $collageId, thumbPath: $thumbPath", TAG)
        (database.runInTransaction {
            val contentValues = ContentValues()
            contentValues.put("thumb_path", thumbPath)

            (update(
                "collages",
                contentValues,
                "_id" + "=" + collageId,
                null
            ) == 1)
        }).also {
            notifyListeners(it)
        }
    }

    companion object {
        private const val TAG = "CollageDBHelper"
    }
}
