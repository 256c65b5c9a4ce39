package com.garviria.typeface.source

import android.content.Context
import android.graphics.Typeface
import connectivity.NetworkState
import fonts.Font
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/**
 * Loads fonts on the device: built-in fonts from the app's assets, downloaded fonts from their
 * bundle folder under [fontDownloadRootDir] (one folder per product id). A font whose file is
 * missing is a copy of the font the machine has under the font's name.
 */
class ContextFontSource(
    private val context: Context,
    private val fontIoScheduler: Scheduler,
    private val fontDownloadRootDir: File,
    private val networkState: NetworkState
) : FontPurchaseManager, FontDownloader {

    private val typefaceCache = ConcurrentHashMap<String, Typeface>()

    private fun findFontFile(productID: String): File? =
        File(fontDownloadRootDir, productID)
            .listFiles()
            ?.firstOrNull { FontExtension.instance.isFileExtensionValid(it.name) }

    /**
     * The path of the downloaded font file of the product; an error when it is not downloaded.
     */
    override fun getProductPrice(productID: String): Single<String> =
        Single.fromCallable {
            findFontFile(productID)?.absolutePath
                ?: throw IllegalStateException("Font $productID is not downloaded")
        }.subscribeOn(fontIoScheduler)

    override fun isProductPurchased(productID: String): Single<Boolean> =
        Single.fromCallable { findFontFile(productID) != null }
            .subscribeOn(fontIoScheduler)

    /**
     * Downloads the font's bundle (the install zip its typeface URL names: info.json, the font file,
     * thumbnail/) into the product's folder, unless it is there already; true once the font file is
     * on the device.
     */
    override fun isFontUnlocked(font: Font): Single<Boolean> =
        isProductPurchased(font.productId).map { downloaded -> downloaded || download(font) }

    private fun download(font: Font): Boolean {
        val folder = File(fontDownloadRootDir, font.productId).apply { deleteRecursively() }
        val partial = File(fontDownloadRootDir, font.productId + ".part").apply { deleteRecursively() }
        ZipInputStream(URL(font.typefaceUrl).openStream()).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                val target = File(partial, entry.name)
                if (!target.canonicalPath.startsWith(partial.canonicalPath + File.separator)) return@forEach
                target.apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
        return partial.renameTo(folder) && findFontFile(font.productId) != null
    }

    override fun loadFontTypeface(font: Font): Single<Typeface> =
        Single.fromCallable { createTypeface(font) }
            .doOnSuccess { typefaceCache[font.name] = it }
            .subscribeOn(fontIoScheduler)

    override fun loadFontTypefaceCached(font: Font): Single<Typeface> =
        typefaceCache[font.name]?.let { Single.just(it) } ?: loadFontTypeface(font)

    private fun createTypeface(font: Font): Typeface {
        val url = font.typefaceUrl
        return when {
            url.startsWith(ASSETS) -> runCatching {
                Typeface.createFromAsset(context.assets, url.removePrefix(ASSETS))
            }.getOrNull()
            url.startsWith(FILE) -> File(url.removePrefix(FILE))
                .takeIf { it.isFile }
                ?.let { runCatching { Typeface.createFromFile(it) }.getOrNull() }
            else -> null
        } ?: Typeface.create(font.name, Typeface.NORMAL)
    }

    companion object {
        private const val ASSETS = "assets://"
        private const val FILE = "file://"
    }
}
