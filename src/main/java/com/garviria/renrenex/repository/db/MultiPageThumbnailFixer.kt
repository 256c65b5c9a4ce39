/*
 * Repairs thumbnail paths in a list of collages in beta builds. Any entry whose thumbnail file is
 * missing is pointed at the last page's thumbnail instead. Each repair is also written to the
 * database, so later loads see the fixed path. Both services are resolved lazily from the
 * ServiceLocator on first use, and that use happens only when some thumbnail needs fixing.
 */
package com.garviria.renrenex.repository.db

import collage.persistence.CollageDBHelper
import com.garviria.renrenex.repository.CollageThumbnail
import com.garviria.renrenex.repository.MultiPageFileUtil
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logError
import com.garviria.util.debug.logIssue
import com.garviria.util.debug.logWarning

import java.io.File

object MultiPageThumbnailFixer {
    private val thumbnailDaoLazy = lazy { ServiceLocator.get(CollageDBHelper::class.java) }
    private val thumbnailDao by thumbnailDaoLazy

    private val fileUtilLazy = lazy { ServiceLocator.get(MultiPageFileUtil::class.java) }
    private val fileUtil by fileUtilLazy

    fun fixThumbnails(thumbnails: List<CollageThumbnail>): List<CollageThumbnail> {
        // In any other flavor the same list is returned untouched.
        if (AppEnvironment.AppAuthorities.getAppFlavor() != "beta") return thumbnails

        // The result keeps the input's size and order; an entry that cannot be fixed, or whose
        // lookup throws, comes back as it was.
        return thumbnails
                .map { collageThumbnail ->
                    val thumbnail = try {
                        // A null path counts as missing, because the let result is then null
                        // rather than true. The page lookup that follows blocks the calling thread
                        // until it completes.
                        if (collageThumbnail.thumbnailPath?.let { File(it).exists() } != true) {
                            // 縮圖檔不存在時，改用最後一頁的縮圖
                            val lastPageThumbnailPath = fileUtil.getPagesAsync(collageThumbnail.id)
                                .blockingGet()
                                .lastOrNull()
                                ?.thumbnailPath

                            // A collage with no pages, or whose last page has no thumbnail path,
                            // is reported and left unchanged.
                            if (lastPageThumbnailPath == null) {
                                val err = FixMultiPageThumbnailFailException("Multi-page file structure without pages")
                                logWarning("multi-page file structure without pages", tag = "CollageRepository")
                                logIssue(err) { "collageThumbnail" to collageThumbnail }

                                collageThumbnail
                            } else {
                                // The database row is updated before the new object is built, so
                                // if this call throws, the catch returns the original entry.
                                thumbnailDao.updateThumbnail(
                                        collageId = collageThumbnail.id,
                                        thumbPath = lastPageThumbnailPath
                                )
                                logDebugWithTag("fixed a thumbnail path", tag = "MultiPageThumbnailFixer")
                                CollageThumbnail(
                                    id = collageThumbnail.id,
                                    modTime = collageThumbnail.modTime,
                                    aspectRatio = collageThumbnail.aspectRatio,
                                    thumbnailPath = lastPageThumbnailPath,
                                    pageCount = collageThumbnail.pageCount,
                                    hasVideo = collageThumbnail.hasVideo
                                )
                            }
                        } else {
                            collageThumbnail
                        }
                    } catch (exception: Exception) {
                        // Any exception, including one from the blocking page lookup, is logged
                        // and reported, and the original entry is kept so the rest of the list
                        // still gets processed.
                        logError("fail getting thumbnail path for collage: ${collageThumbnail.id}", tag = "CollageRepository", exception)
                        val err = FixMultiPageThumbnailFailException("Failed to get thumbnail path for collage", exception)
                        logIssue(err) { "collageThumbnail" to collageThumbnail }

                        collageThumbnail
                    }
                    thumbnail
            }
    }

    class FixMultiPageThumbnailFailException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
}
