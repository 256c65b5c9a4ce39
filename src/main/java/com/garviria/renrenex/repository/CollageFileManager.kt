/*
 * Keeps the media files a collage uses inside that collage's own folder, named by its id, and
 * keeps the collage's URLs in step with them. A private helper walks the image scraps and the
 * background, passes their URLs through a mapping function and writes back only values that
 * change; each public method supplies its own function. transportImages copies outside files in,
 * replaceCollageIds copies a whole folder to a new id and rewrites the id segment, and
 * collectFilePaths hands every referenced URL to the helper so unlisted files can be pruned.
 */
package com.garviria.renrenex.repository

import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.util.nullIfEmpty

import java.io.File
import java.io.IOException

/**
 * 管理 collage 資料夾內的所有媒體檔案
 */
class CollageFileManager(private val imageFileHelper: ImageFileHelper) {
    /**
     * Mask URLs reach the mapper whatever their scheme, while image and background URLs reach it
     * only when they use the FILE scheme, so every mapper must return URLs it does not handle
     * unchanged.
     */
    private fun rewriteCollageUrls(collage: Collage, urlMapper: (String) -> String) {
        for (scrap in collage.scraps.filterIsInstance<ImageScrapModel>()) {
            val maskUrl = scrap.maskUrl
            maskUrl?.let { url ->
                val newUrl = urlMapper(url)
                if (newUrl != url) scrap.maskUrl = newUrl
            }

            // An image scrap without an image URL throws here.
            val imageUrl = scrap.imageUrl!!
            if (UriScheme.schemeOf(imageUrl) == UriScheme.FILE) {
                val newUrl = urlMapper(imageUrl)
                if (newUrl != imageUrl) {
                    scrap.image.setUrl(newUrl)
                }
            }
        }

        val backgroundUrl = collage.background.url
        if (UriScheme.schemeOf(backgroundUrl) == UriScheme.FILE) {
            val newUrl = urlMapper(backgroundUrl)
            if (newUrl != backgroundUrl) {
                // The background is replaced by a copy rather than changed in place.
                collage.background = collage.background.copy(url=newUrl)
            }
        }
    }

    /**
     * 把拼貼用到、但放在其資料夾之外的檔案複製進拼貼資料夾，並更新拼貼中的檔案路徑。
     * Only FILE URLs that point to an existing file elsewhere are copied; the copy keeps the
     * file name.
     */
    fun transportImages(collage: Collage) {
        // The collage id doubles as the folder name, as in collectFilePaths.
        val collageFolder = imageFileHelper.getFolder(collage.id.toString())
        rewriteCollageUrls(collage) { url ->
            if (UriScheme.schemeOf(url) != UriScheme.FILE) return@rewriteCollageUrls url
            val source = File(UriScheme.FILE.removePrefix(url))
            // Missing sources and files sitting directly in the collage folder keep their URL;
            // since absolute parent paths are compared, a file in a subfolder of the collage
            // folder is still copied.
            if (!source.exists() || source.parentFile?.absolutePath == collageFolder.absolutePath) {
                url
            } else {
                // The folder may not exist yet, so it is created before the copy.
                collageFolder.mkdirs()
                // overwrite = true replaces a file of the same name already in the folder.
                val target = source.copyTo(File(collageFolder, source.name), overwrite = true)
                UriScheme.FILE.buildUri(target.absolutePath)
            }
        }
    }

    /**
     * 收集拼貼中檔案的路徑，清除資料夾內非上述檔案的檔案。
     */
    fun collectFilePaths(collage: Collage) {
        val targets = mutableListOf<String>()
        // Only unflagged image scraps contribute their image, mask and non-empty reserved raw
        // image URLs, and every URL is added as stored, scheme included.
        for (scrap in collage.unflaggedScraps) {
            scrap.imageUrl?.let { targets.add(it) }
            scrap.maskUrl?.let { targets.add(it) }
            scrap.reservedRawImage?.url.nullIfEmpty()?.let { targets.add(it) }
        }

        for (scrap in collage.videoScraps) {
            targets.add(scrap.videoModel.sourceUrl)
        }

        for (scrap in collage.slideshowScraps) {
            for (asset in scrap.configuration.assets) {
                targets.add(asset.uri)
            }
        }

        targets.add(collage.background.url)

        imageFileHelper.deleteUnlisted(targets, collage.id.toString())
    }

    /**
     * 從 `fromId` 目錄複製到 `toId` 目錄。並更新拼貼物件中檔案路徑的 id。
     */
    @Throws(IOException::class)
    fun replaceCollageIds(
            fromId: Long,
            toId: Long,
            collages: List<Collage>
    ) {
        // The folder is copied before any URL changes, so if copyDir throws, every collage keeps
        // its old URLs. Every "/fromId/" segment is replaced: with fromId 5 and toId 9,
        // ".../5/pic.png" becomes ".../9/pic.png". Mask URLs are rewritten whatever their scheme.
        imageFileHelper.copyDir(fromId.toString(), toId.toString())

        collages.forEach { collage ->
            rewriteCollageUrls(collage) { oldUrl -> oldUrl.replace("/$fromId/", "/$toId/") }
        }
    }
}
