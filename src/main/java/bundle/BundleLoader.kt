/*
 * Turns a bundle folder into a Bundle2. The folder is either a directory on disk or an asset path
 * that already carries a scheme. Each public loader reads info.json with Gson and points the cover
 * at icon.png. It then builds two prefixes: a "bundled:/" one for item file paths, and the
 * folder's scheme path for thumbnails. buildItems uses both to turn each info entry into a sticker
 * or background item. An unparsable info.json does not stop loading; it is logged and recorded,
 * and a default AssetBundleInfo is used.
 */
package bundle

import com.garviria.renrenex.bundle.model.AssetBundleInfo
import com.garviria.renrenex.bundle.model.AssetBundleItem
import com.garviria.renrenex.bundle.model.Bundle2
import com.garviria.renrenex.bundle.model.BundleImageItem
import com.garviria.renrenex.bundle.model.BundleItem
import com.garviria.renrenex.bundle.model.BundleType
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.recordException
import com.garviria.util.file.FileStore
import com.garviria.util.file.FileUtils
import com.garviria.util.file.StorageScope
import com.google.gson.Gson
import java.io.File

/**
 * Build [Bundle2] objects from the provided paths
 */
class BundleLoader(
    private val androidFileUtil: FileStore,
) {
    /**
     * Load a bundle from the provided path.
     *
     * @param bundleDir Must look like:
     *
     * ```
     * /path/to/foo.bundle/
     *                 ├─ info.json // bundle information
     *                 ├─ icon.png // cover for bundle,
     *                 ├─ fileName1.jpg // item image
     *                 ├─ fileName2.jpg // item image
     *                 └─ thumbnail/ // item thumbnail
     *                 ├─fileName1.jpg // item thumbnail
     *                 └─fileName2.jpg // item thumbnail
     *  ```
     */
    fun loadBundleDir(bundleDir: File): Bundle2 {
        val absolutePath = bundleDir.absolutePath
        val bundlePath = UriScheme.FILE.buildUri(absolutePath)
        val infoPath = "$bundlePath/info.json"
        val iconPath = "$bundlePath/icon.png"
        val bundleInfo = loadBundleInfo(infoPath)

        val bgDir = androidFileUtil.getScopeDirectory(StorageScope.BundleBackground)
        val bundleDirRoot = androidFileUtil.getScopeDirectory(StorageScope.BundleRoot)

        val productType: BundleType
        val bundlePathPrefix: String
        // File equality compares paths, so only a folder directly inside the BundleBackground
        // directory counts as a background bundle. For example, with bgDir /x/bg, the folder
        // /x/bg/foo.bundle gets the prefix "bundled:/foo.bundle/".
        if (bundleDir.parentFile == bgDir) {
            bundlePathPrefix = absolutePath.replace("${bgDir.absolutePath}/", "bundled:/") + "/"
            productType = BundleType.Background
        } else {
            // Anything not directly in bgDir is treated as a sticker. If the folder is not under
            // BundleRoot, replace finds nothing and the prefix is the absolute path plus a slash.
            bundlePathPrefix =
                absolutePath.replace("${bundleDirRoot.absolutePath}/", "bundled:/") + "/"
            productType = BundleType.Sticker
        }

        val items = buildItems(productType, bundleInfo.items, bundlePathPrefix, bundlePath)

        return Bundle2(
            thumbnailUrl = iconPath,
            assetBundleInfo = bundleInfo,
            items = items
        )
    }

    fun loadBackgroundBundle(pathWithScheme: String): Bundle2 {
        val infoPath = "$pathWithScheme/info.json"
        val iconPath = "$pathWithScheme/icon.png"
        val bundleInfo = loadBundleInfo(infoPath)

        val bundlePathPrefix = pathWithScheme.replace("assets://backgrounds/", "bundled:/") + ".bundle/"
        val items = buildItems(BundleType.Background, bundleInfo.items, bundlePathPrefix, pathWithScheme)

        return Bundle2(
            thumbnailUrl = iconPath,
            assetBundleInfo = bundleInfo,
            items = items
        )
    }

    fun loadStickerBundle(pathWithScheme: String): Bundle2 {
        val infoPath = "$pathWithScheme/info.json"
        val iconPath = "$pathWithScheme/icon.png"
        val bundleInfo = loadBundleInfo(infoPath)

        val bundlePathPrefix = pathWithScheme.replace("assets://stickers/", "bundled:/") + ".bundle/"
        val items = buildItems(BundleType.Sticker, bundleInfo.items, bundlePathPrefix, pathWithScheme)

        return Bundle2(
            thumbnailUrl = iconPath,
            assetBundleInfo = bundleInfo,
            items = items
        )
    }

    private fun loadBundleInfo(infoPath: String): AssetBundleInfo {
        // The read happens outside the try, so read errors reach the caller, and only parse
        // failures fall back to the default.
        val jsonString = FileUtils.readText(infoPath)

        val bundleInfo = try {
            // Gson returns null for blank input, and !! turns that null into an exception, so
            // blank input also takes the fallback path.
            Gson().fromJson(jsonString, AssetBundleInfo::class.java)!!
        } catch (t: Throwable) {
            logDebugWithTag("Failed to load bundle info json from $infoPath. \n Content: $jsonString", "BundleLoader")
            recordException(t)
            AssetBundleInfo()
        }
        return bundleInfo
    }

    private fun buildItems(
        productType: BundleType,
        assetBundleItems: List<AssetBundleItem>,
        bundlePathPrefix: String,
        filePathPrefix: String,
    ) = assetBundleItems.map { assetItem ->
        val filePath = bundlePathPrefix + assetItem.fileName
        val thumbnailName = assetItem.thumbnailName
        // Without a thumbnailName, the thumbnail is looked up in a thumbnail subfolder. For prefix
        // P and fileName a.jpg this gives "P/thumbnail/a.jpg"; with thumbnailName t.png it gives
        // "P/t.png".
        val thumbPath = if (thumbnailName.isNullOrEmpty()) {
            "$filePathPrefix/thumbnail/${assetItem.fileName}"
        } else {
            "$filePathPrefix/${assetItem.thumbnailName}"
        }

        // Only the Sticker type builds sticker items. Every other type gets a BundleImageItem that
        // carries the entry's tile value.
        val item = if (productType == BundleType.Sticker) {
            BundleItem.fromSticker(filePath, thumbPath)
        } else {
            BundleImageItem(filePath, thumbPath, assetItem.tile)
        }
        // Order is copied from the info entry, and the returned list keeps the order of
        // bundleInfo.items.
        item.order = assetItem.order
        item
    }

    companion object
}
