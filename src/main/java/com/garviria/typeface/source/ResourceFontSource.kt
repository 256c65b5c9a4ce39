/*
 * Loads the font catalogue bundled as a raw JSON resource. Each time getFonts is subscribed, it
 * reads the resource on the worker scheduler and walks data.category.bundles.edges on the single
 * scheduler. It turns each edge into a Font through the translator-backed Gson, logging and
 * skipping edges that fail. Any wider failure is logged and replaced by an empty list, so the
 * stream does not end in an error. Tag queries return the whole list, and lookups search it.
 */
package com.garviria.typeface.source

import android.content.res.Resources
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import logging.EventLogger
import fonts.Font
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.BufferedReader
import java.io.InputStreamReader

class ResourceFontSource(
        private val resources: Resources,
        private val packageJsonFileResourceId: Int,
        private val workerScheduler: Scheduler,
        private val singleScheduler: Scheduler,
        private val logger: EventLogger
) : FontSource {

    /**
     * Created on first use and then reused for every parse. It registers the translator so that
     * Font deserialization goes through it.
     */
    private val gson by lazy {
        GsonBuilder().registerTypeAdapter(Font::class.java, FontJsonTranslator(logger)).create()
    }

    private fun readRawJson() =
            Single.fromCallable {
                readResourceText()
            }.subscribeOn(workerScheduler)

    private fun readResourceText() =
            BufferedReader(InputStreamReader(resources.openRawResource(packageJsonFileResourceId))).use { it.readText() }

    private fun parseDataArray(jsonText: String) =
            JsonParser().parse(jsonText)
                    .asJsonObject
                    .get("data").asJsonObject
                    .get("category").asJsonObject
                    .get("bundles").asJsonObject
                    .get("edges").asJsonArray

    override fun onTagChanged(tagId: Long?) {
        // do nothing because ResourceFontSource doesn't observe changes
    }

    override fun getFontsByTag(tagId: Long): Observable<List<Font>> = getFonts()

    override fun getFontByIdOrName(fontId: String?, fontName: String?): Maybe<Font> {
        return getFonts().firstOrError()
                .flatMapMaybe {
                    // A font matches on either its product ID or its name. With no match, the
                    // error names the ID if one was given, else the name; for example, (null,
                    // "Serif") reports "name: Serif".
                    val font = it.firstOrNull { it.productId == fontId || it.name == fontName }
                    if (font == null) {
                        val id = if (fontId != null) "id: $fontId" else "name: $fontName"
                        Maybe.error<Font>(IllegalStateException("Cannot find font locally by $id"))
                    } else Maybe.just(font)
                }
    }

    override fun getFonts(): Observable<List<Font>> {
        return readRawJson()
                .observeOn(singleScheduler)
                .map {
                    val nodesOfArray = parseDataArray(it)
                    val nodes = mutableListOf<Font>()
                    for (index in 0 until nodesOfArray.size()) {
                        val element = nodesOfArray.get(index)
                        try {
                            val node = gson.fromJson(element, Font::class.java)
                            if (node != null) {
                                nodes.add(node)
                            }
                        } catch (e: Throwable) {
                            logger.reportRecoverableError(e)
                        }
                    }
                    nodes.toList()
                }.doOnError {
                    logger.reportRecoverableError(
                            RuntimeException("Found error when preparing the package font bundles", it)
                    )
                }.toObservable().onErrorReturn { listOf() }

    }
}
