/*
 * Supplies designer collage layouts read from a raw JSON resource and grouped by photo count 2 to
 * 4. Construction starts the load on an IO scheduler, and the parsed map is then published through
 * configCache. getLayouts maps each value configCache emits into a pick of layouts whose
 * aspect-ratio count equals the request. Outside debug mode, each pick is recorded in usedLayouts
 * so that the next request for the same ratio count avoids it.
 */
package obvaria

import android.content.Context
import android.content.res.Resources
import com.garviria.renrenex.editor.layoutpicker.R
import com.garviria.util.rxutil.ValueSubject
import com.garviria.util.rxutil.subscribeIoSingle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.Single
import app.scrap.CollageOptionData
import app.scrap.PhotoAspectRatioCount
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.Callable

class ObvaRiaSource(context: Context, private val gson: Gson, private val generateAllForDebug: Boolean) {

    private val configCache = ValueSubject<Map<String, List<CollageOptionData>>>(mapOf())
    /**
     * Holds, for each ratio count, the layouts handed out by the latest non-debug pick; every
     * emission mapped in getLayouts overwrites that entry.
     */
    private val usedLayouts = mutableMapOf<PhotoAspectRatioCount, List<CollageOptionData>>()

    init {
        loadConfig(context)
    }

    fun getLayouts(photoRatioCount: PhotoAspectRatioCount, numberOfCollage: Int): Observable<List<CollageOptionData>> {
        val numberOfPhotos = photoRatioCount.total()
        if (numberOfPhotos !in 2..4) throw IllegalArgumentException("Plain Preset is only for 2 to 4 photos")
        return configCache.asObservable().map { configMap ->
            var newLayouts: List<CollageOptionData> = configMap[numberOfPhotos.toString()].orEmpty()
                .filter { it.toAspectRatioCount() == photoRatioCount }
            val layoutsUsed = usedLayouts[photoRatioCount].orEmpty()
            // With generateAllForDebug, every matching layout is returned and nothing is recorded.
            // Otherwise, with 5 matches of which 2 were used last time, 3 remain: a request for 2
            // gets 2 of them at random, and a request for 4 gets all 3. If every match was used,
            // the pick is empty, the record becomes empty, and the next call sees all matches
            // again.
            if (!generateAllForDebug) {
                // Skip the layouts handed out last time for this ratio count
                newLayouts = newLayouts.filterNot { it in layoutsUsed }.shuffled().takeLast(numberOfCollage)
                usedLayouts[photoRatioCount] = newLayouts
            }
            newLayouts
        }
    }

    private inner class ConfigLoader(private val resources: Resources) : Callable<Unit> {
        override fun call() {
            readConfig()
        }

        private fun readConfig() {
            val stream = resources.openRawResource(R.raw.ppc_plain_layouts_v1)
            val sb = StringBuilder()
            BufferedReader(InputStreamReader(stream)).use { reader ->
                var c = reader.read()
                while (c != -1) {
                    sb.append(c.toChar())
                    c = reader.read()
                }
            }
            val jsonObject = JsonParser().parse(sb.toString()).asJsonObject
            // Each of the keys 2, 3 and 4 must hold a JSON array. A missing key or an unparsable
            // layout throws before configCache is assigned, so configCache keeps its empty initial
            // map.
            configCache.value = (2..4).map { it.toString() }.map { key -> key to parseLayoutArray(jsonObject.asJsonObject, key) }.toMap()
        }
    }

    private fun parseLayoutArray(json: JsonObject, key: String): List<CollageOptionData> {
        val jsonArray = json[key].asJsonArray
        return jsonArray.map { layoutJson ->
            gson.fromJson(layoutJson, CollageOptionData::class.java)
        }
    }

    private fun loadConfig(context: Context) {
        val resources = context.resources
        // The load runs asynchronously, so getLayouts can run before configCache holds the parsed
        // layouts.
        Single.fromCallable(ConfigLoader(resources)).subscribeIoSingle().subscribe()
    }
}
