/*
 * Loads two JSON lists of background entries from raw resources, one for colours and one for
 * patterns, and hands them out as Rx Singles. The constructor starts both loads. Each load parses
 * the array, rescales the numeric fields and pushes the list into its own BehaviorSubject.
 * getBackgrounds reads from those subjects rather than from the files, so an early request waits
 * for the load and later requests get the cached list.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.ml.backgroundselection.source

import android.content.Context
import app.palette.BackgroundColorInfo
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerStringIds
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import java.io.BufferedReader
import java.io.InputStreamReader

class BackgroundSourceRepository(
    context: Context,
    private val gson: Gson
) {
    /**
     * Empty until the Color load calls onNext, so firstOrError on it waits for that first value.
     */
    private var colorSubject: BehaviorSubject<List<BackgroundColorInfo>> = BehaviorSubject.create()

    private var patternSubject: BehaviorSubject<List<BackgroundColorInfo>> =
        BehaviorSubject.create()

    /**
     * The returned Singles are dropped here; these loads matter only because they fill the
     * subjects.
     */
    init {
        loadSource(
            context = context,
            type = SourceType.Color
        ).subscribe()

        loadSource(
            context = context,
            type = SourceType.Pattern
        ).subscribe()
    }

    private fun parseColors(json: JsonArray) =
        json.map { jsonElement ->
            gson.fromJson(jsonElement, BackgroundColorInfo::class.java)
        }.map {
            // meanChroma is multiplied by 100, while each hue is divided by 360 and each chroma by
            // 100, so a hue of 180 becomes 0.5 and a chroma of 50 becomes 0.5.
            it.copy(
                meanChroma = 100 * it.meanChroma,
                hueArray = it.hueArray.map { hue -> hue / 360f },
                chromaArray = it.chromaArray.map { chroma -> chroma / 100f }
            )
        }

    private fun loadSource(
        context: Context,
        type: SourceType
    ): Single<List<BackgroundColorInfo>> {
        val resources = context.resources
        val id = when (type) {
            SourceType.Color -> {
                LayoutPickerStringIds.secondStringId
            }
            SourceType.Pattern -> {
                LayoutPickerStringIds.thirdStringId
            }
            // Both reads the colour resource, and its result is pushed to neither subject below.
            SourceType.Both -> {
                LayoutPickerStringIds.secondStringId
            }
        }
        return Single.fromCallable {
            val jsonFile = resources.openRawResource(id)
            val stringBuilder = StringBuilder()
            // Reads one char at a time until read returns -1, and use closes the reader and the
            // stream even if reading throws.
            BufferedReader(InputStreamReader(jsonFile)).use { reader ->
                var c = reader.read()
                while (c != -1) {
                    stringBuilder.append(c.toChar())
                    c = reader.read()
                }
            }

            // If the text is not a JSON array this throws, so the Single fails before any subject
            // is fed.
            val backgroundList = JsonParser().parse(stringBuilder.toString()).asJsonArray
            val result = parseColors(backgroundList)

            when (type) {
                SourceType.Color -> {
                    colorSubject.onNext(result)
                }
                SourceType.Pattern -> {
                    patternSubject.onNext(result)
                }
                else -> {
                    // Nothing to do
                }
            }

            result
        }.subscribeIoSingle()
    }

    fun getBackgrounds(
        type: SourceType
    ): Single<List<BackgroundColorInfo>> {
        return when (type) {
            SourceType.Color -> colorSubject.firstOrError()
            SourceType.Pattern -> patternSubject.firstOrError()
            // Waits for both lists and joins them with the colours first and the patterns after.
            SourceType.Both -> Single.zip(
                colorSubject.firstOrError(),
                patternSubject.firstOrError(),
                BiFunction<List<BackgroundColorInfo>, List<BackgroundColorInfo>, List<BackgroundColorInfo>>
                { color, pattern ->
                    color + pattern
                }
            )
        }
    }
}
