/*
 * Turns a bundled url into a file or assets url, then hands the call to whichever source serves
 * the resolved url's scheme. Every public method resolves the url again and keeps nothing, so a
 * bundle downloaded after an earlier call is read from its file on the next call. A downloaded
 * file always wins over the assets copy.
 */
package com.garviria.renrenex.image.elrodor.source

import android.content.Context
import com.garviria.common.CBSize
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.DisplaySize
import com.garviria.renrenex.image.elrodor.MediaContentType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.ServiceLocator
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import java.io.File

/**
 * Loads "bundled:/<name>.bundle/<item>" urls (BundleLoader builds them): a downloaded bundle under
 * the background or bundle folder is read from its file, otherwise the bundle that ships in the
 * assets (assets://backgrounds/<name>/ or assets://stickers/<name>/).
 */
internal class BundledImageFactory : ImageSource {

    private fun resolveUrl(url: String): String {
        val path = UriScheme.BUNDLED.removePrefix(url)
        val fileStore = ServiceLocator.get(FileStore::class.java)
        // The background folder is tried before the bundle root, so an item present in both is
        // read from the background folder.
        for (scope in listOf(StorageScope.BundleBackground, StorageScope.BundleRoot)) {
            val file = File(fileStore.getScopeDirectory(scope), path)
            if (file.exists()) return UriScheme.FILE.buildUri(file.absolutePath)
        }

        // For "beach.bundle/img/a.png" the bundle name is "beach" and the item path is
        // "img/a.png", giving "backgrounds/beach/img/a.png" or "stickers/beach/img/a.png".
        val bundleName = path.substringBefore('/').removeSuffix(".bundle")
        val itemPath = path.substringAfter('/')
        val context = ServiceLocator.get(Context::class.java)
        // A null listing counts as absent, so any bundle not listed under backgrounds goes to
        // stickers, whether or not it is there.
        val folder = if (context.assets.list("backgrounds")?.contains(bundleName) == true) {
            "backgrounds"
        } else {
            "stickers"
        }
        return UriScheme.ASSETS.buildUri("$folder/$bundleName/$itemPath")
    }

    private fun sourceOf(resolvedUrl: String) = ImageSource.forScheme(UriScheme.schemeOf(resolvedUrl))

    override suspend fun getMediaContentType(url: String): MediaContentType? {
        val resolvedUrl = resolveUrl(url)
        return sourceOf(resolvedUrl).getMediaContentType(resolvedUrl)
    }

    override fun loadImage(requestId: String, url: String, size: DisplaySize): DataHolder<*> {
        val resolvedUrl = resolveUrl(url)
        return sourceOf(resolvedUrl).loadImage(requestId, resolvedUrl, size)
    }

    override fun getOriginalImageSize(url: String): CBSize {
        val resolvedUrl = resolveUrl(url)
        return sourceOf(resolvedUrl).getOriginalImageSize(resolvedUrl)
    }
}
