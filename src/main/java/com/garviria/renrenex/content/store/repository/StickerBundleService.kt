/*
 * Manages sticker bundles installed as "<product id>.bundle" folders under one root directory,
 * with an installed flag per product kept in preferences. loadBundles lists, optionally sorts,
 * loads and filters those folders. downloadBundle streams a store bundle's zip into a temporary
 * ".part" folder and, once every entry is written, swaps that folder into place and sets the flag.
 * removeBundles deletes the folders and clears the flags together. The root directory and
 * BundleLoader are both resolved lazily, on first use.
 */
package com.garviria.renrenex.content.store.repository

import android.content.SharedPreferences
import bundle.BundleLoader
import com.garviria.renrenex.bundle.model.Bundle2
import com.garviria.renrenex.bundle.model.BundleBase
import com.garviria.renrenex.bundle.model.PurchasableBundle
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logThrowable
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * The bundles installed under one directory, one "<product id>.bundle" folder each, read with the
 * BundleLoader; and their download, which unpacks a store bundle's install zip there. The
 * preferences remember which products are installed.
 */
class StickerBundleService(
    private val rootDir: Lazy<File>,
    private val prefs: SharedPreferences,
) {
    /**
     * Resolved from ServiceLocator on first use rather than at construction.
     */
    private val bundleLoader: BundleLoader by lazy { ServiceLocator.get(BundleLoader::class.java) }

    /**
     * The installed bundles; with lockPaid, a paid one is listed only when it was bought.
     */
    fun getInstalledBundles(
        order: Comparator<File>?,
        lockPaid: Boolean,
        purchased: List<PurchasableBundle>,
    ): List<BundleBase> = loadBundles(order, lockPaid, purchased.map { it.productId })

    /**
     * A folder that does not load is recorded and left out.
     */
    fun loadBundles(
        order: Comparator<File>?,
        lockPaid: Boolean,
        purchasedProductIds: List<String>,
    ): List<BundleBase> {
        // A missing or unreadable root gives null from listFiles, which orEmpty turns into no
        // bundles.
        val folders = rootDir.value
            .listFiles { file -> file.isDirectory && file.name.endsWith(BUNDLE_SUFFIX) }
            .orEmpty()
            .toList()
        // With a null comparator, the filesystem's listing order is kept.
        val ordered = if (order != null) folders.sortedWith(order) else folders
        return ordered
            .mapNotNull { folder ->
                try {
                    // Failures are logged and the folder is left out, so one broken folder does
                    // not hide the rest.
                    bundleLoader.loadBundleDir(folder)
                } catch (e: Exception) {
                    logThrowable(e)
                    null
                }
            }
            .filter { bundle ->
                !lockPaid || bundle.isFree() ||
                    purchasedProductIds.any { it.equals(bundle.productId, ignoreCase = true) }
            }
    }

    fun removeBundles(productIds: List<String>) {
        // One editor for all ids, applied once after every folder has been deleted.
        val editor = prefs.edit()
        productIds.forEach { productId ->
            folderOf(productId).deleteRecursively()
            editor.remove(KEY_INSTALLED + productId)
        }
        editor.apply()
    }

    /**
     * Blocks until the install zip is unpacked; progress goes from 0 to 100.
     */
    @Throws(IOException::class)
    fun downloadBundle(
        bundle: PurchasableBundle,
        listener: StickerBundleRepository.DownloadProgressListener,
    ): Bundle2 {
        val target = folderOf(bundle.productId)
        // The unpacked files first go into a sibling "<id>.bundle.part" folder. It is wiped first,
        // so files left by an earlier failed attempt cannot mix in.
        val partial = File(target.parentFile, target.name + ".part")
        partial.deleteRecursively()
        val connection = URL(bundle.installSourceUrl).openConnection()
        val total = connection.contentLengthLong
        var read = 0L
        connection.getInputStream().use { input ->
            val counting = object : java.io.FilterInputStream(input) {
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    val n = super.read(b, off, len)
                    // Progress is reported only when the server sent a content length. The count
                    // is of compressed bytes read, so 2,500,000 of 10,000,000 reports 25.
                    if (n > 0 && total > 0) {
                        read += n
                        listener.onProgress((read * 100 / total).toInt())
                    }
                    return n
                }
            }
            ZipInputStream(counting).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val out = File(partial, entry.name)
                    // Entries whose resolved path falls outside the ".part" folder, such as names
                    // containing "..", abort the whole install.
                    if (!out.canonicalPath.startsWith(partial.canonicalPath)) {
                        throw IOException("zip entry outside the bundle: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        // Parent folders are created, because a zip may list a file before its
                        // folder entry, or without one.
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                }
            }
        }
        // The old install is removed only after the new one is fully unpacked, and then the
        // finished folder is renamed into its place.
        target.deleteRecursively()
        if (!partial.renameTo(target)) throw IOException("cannot install ${bundle.productId}")
        // The flag is set only after the rename succeeded, so a failed install never marks the
        // product installed.
        prefs.edit().putBoolean(KEY_INSTALLED + bundle.productId, true).apply()
        // Sent even when no content length was known and no earlier progress was reported.
        listener.onProgress(100)
        val installed = bundleLoader.loadBundleDir(target)
        // Reached only after the installed folder has loaded. A load failure throws before
        // onComplete.
        listener.onComplete()
        return installed
    }

    /**
     * The same blocking download as downloadBundle, with the result typed as BundleBase.
     */
    fun downloadWithCallback(
        bundle: PurchasableBundle,
        listener: StickerBundleRepository.DownloadProgressListener,
    ): BundleBase = downloadBundle(bundle, listener)

    private fun folderOf(productId: String) = File(rootDir.value, productId + BUNDLE_SUFFIX)

    private companion object {
        const val BUNDLE_SUFFIX = ".bundle"
        const val KEY_INSTALLED = "installed_bundle_"
    }
}
