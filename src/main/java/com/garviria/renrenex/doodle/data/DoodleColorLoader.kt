/*
 * Reads a raw JSON resource, takes its "doodleColor" array and converts each entry with
 * Color.parseColor, handing the resulting list out through a Single.
 */
package com.garviria.renrenex.doodle.data

import android.content.res.Resources
import android.graphics.Color
import app.util.tryOrNull
import com.garviria.renrenex.doodle.DoodleResIdsE
import com.garviria.util.readRawResourceText
import io.reactivex.Single
import org.json.JSONArray
import org.json.JSONObject

class DoodleColorLoader(
    private val resources: Resources
) {
    private fun readDoodleColors() =
        mutableListOf<Int>().apply {
            JSONObject(resources.readRawResourceText(DoodleResIdsE.resId))
                .run { getJSONArray("doodleColor") }
                .run { parseColors() }
                .also { addAll(it) }
        }

    /**
     * Single.create defers the read, so the resource is parsed anew on each subscription, not when
     * the loader is built.
     */
    fun observeDoodleColors(): Single<List<Int>> =
        Single.create<List<Int>> { emitter -> emitter.onSuccess(readDoodleColors()) }

    companion object ColorArrayParser {
        fun JSONArray.parseColors(): List<Int> {
            val ret = mutableListOf<Int>()
            for (i in 0 until length()) {
                // Each element goes through toString first, so any JSON value reaches parseColor
                // as text.
                val color = this[i].toString()
                tryOrNull { ret.add(Color.parseColor(color)) }
            }
            return ret
        }
    }
}
