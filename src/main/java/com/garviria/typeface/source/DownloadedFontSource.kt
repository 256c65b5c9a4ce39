/*
 * Lists fonts already unpacked under a bundle directory, one subdirectory per font, by reading
 * each folder's info.json, font file and thumbnail. getFonts lists the subdirectories when it is
 * called and scans them on the worker scheduler, skipping folders that fail to parse. Lookup by
 * name reuses that scan. Tags are ignored, so every tag query returns the full list.
 */
package com.garviria.typeface.source

import com.google.gson.JsonParser
import fonts.Font
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.io.File

class DownloadedFontSource(
        private val fontBundleDir: File,
        private val workerScheduler: Scheduler
) : FontSource {

    /**
     * Runs inside Maybe.create on the worker scheduler, so it blocks on the first scanned list. A
     * name with no matching folder ends in an error rather than an empty Maybe.
     */
    private fun findDownloadedFont(fontName: String, emitter: MaybeEmitter<Font>) {
        val font = getFonts().firstOrError().blockingGet().firstOrNull {
            it.name == fontName
        }
        if (font != null) {
            emitter.onSuccess(font)
        } else {
            emitter.onError(IllegalStateException("Cannot read downloaded font from dir: $fontName"))
        }
    }

    private fun scanDownloadedFonts(cachedFontDirList: List<File>): List<Font> {
        return cachedFontDirList.mapNotNull { readFontInfo(it) }
    }

    // Return null if the folder is corrupted
    private fun readFontInfo(fontDir: File): Font? {
        val file = File(fontDir, "info.json")
        try {
            // Only the first line of info.json is parsed, so the JSON must sit on one line. A
            // missing or empty file throws here and yields null.
            val text = file.readLines()[0]
            val fontInfo = JsonParser().parse(text).asJsonObject
            val fontObject = fontInfo.get("data").asJsonArray.get(0).asJsonObject
            // The font file is the first entry whose canonical path passes the extension check.
            // With no such entry the folder is not treated as a font and null is returned.
            val fontPath = fontDir.listFiles()?.firstOrNull { FontExtension.instance.isFileExtensionValid(it.canonicalPath) }
                    ?.let { "file://" + it.absolutePath } ?: return null
            val thumbnail =
                    try {
                        "file://" + File(fontDir, "thumbnail").listFiles()[0].absolutePath
                    } catch (e: Exception) {
                        ""
                    }

            return Font(
                    productID          = fontInfo.get("product_id").asString,
                    name               = fontObject.get("font_name").asString,
                    tagIds             = listOf(),
                    fontDisplayName    = fontInfo.get("title").asString,
                    needDownload       = false,
                    thumbnailURL       = thumbnail,
                    typefaceURL        = fontPath,
                    getBySubscription  = fontInfo.get("get_by_subscription").asBoolean,
                    languagesPreference = listOf()
            )
        } catch (e: Exception) {
            e.stackTrace
            return null
        }
    }

    override fun onTagChanged(tagId: Long?) {
        // do nothing because DownloadedFontSource doesn't observe changes
    }

    override fun getFontsByTag(tagId: Long): Observable<List<Font>> = getFonts()

    override fun getFontByIdOrName(fontId: String?, fontName: String?): Maybe<Font> {
        return if (fontName == null) {
            Maybe.error<Font>(IllegalStateException("Cannot find downloaded font without fontName. Id: $fontId"))
        } else {
            Maybe.create<Font> { findDownloadedFont(fontName, it) }.subscribeOn(workerScheduler)
        }
    }

    override fun getFonts(): Observable<List<Font>> {
        val downloadedFontDirs = fontBundleDir.listFiles()?.filter { it.isDirectory } ?: listOf()
        return Observable.fromCallable {
            scanDownloadedFonts(downloadedFontDirs)
        }.subscribeOn(workerScheduler)
    }
}
