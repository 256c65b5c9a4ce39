/*
 * Reads cutout shape bundles from the app assets, taking one Info.json from each subfolder of
 * cutout_shapes, and parses them with Gson. The bundles live in a store built by
 * SingletonStoreUtil and are read through getFresh. getCutoutShapes takes these bundles, sorts
 * them by bundleOrder and flattens their shapes into one list. While the xmas event is on, it also
 * moves one shape to sit after the star shape. Outside that event, shapes named with the "xmas_"
 * prefix are removed when each bundle is parsed.
 */
package com.garviria.renrenex.cutout.data

import android.content.Context
import android.util.Log
import cutout.params.CutoutShape
import cutout.params.CutoutShapeBundle
import com.garviria.util.SingletonStoreUtil
import com.garviria.util.config.EventAvailability
import com.garviria.util.getFresh
import com.google.gson.Gson
import kotlinx.coroutines.rx2.rxSingle
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Shape store implementation which returns shape info extracted from local json
 */
class CutoutShapeRepositoryImpl(
    private val gson: Gson,
    context: Context
) : CutoutShapeProvider {

    /**
     * Holding the application context keeps a shorter-lived context from being retained by this
     * repository.
     */
    private val appContext = context.applicationContext

    private val bundlesCache = SingletonStoreUtil.buildStore(fetchValue = { loadAllCutoutShapeBundles() })

    /**
     * Evaluated once, on first use, so the result stays fixed for the life of this instance.
     */
    private val xmasEnabled by lazy {
        EventAvailability.isWithinPeriod("event_xmas_cutout_shapes_2023")
    }

    private suspend fun loadAllCutoutShapeBundles(): List<CutoutShapeBundle> =
        withContext(Dispatchers.IO) {
            val bundles = mutableListOf<CutoutShapeBundle>()

            val assets = appContext.assets
            // A null listing becomes an empty array, and the result is then an empty bundle list.
            val cutoutShapesDir = assets.list("cutout_shapes") ?: emptyArray()
            // Only subfolders that contain Info.json count as bundles; other folders are ignored.
            val bundleDirs = cutoutShapesDir.filter { dirName ->
                assets.list("cutout_shapes/$dirName")?.contains("Info.json") == true
            }
            val bundleFiles = bundleDirs.map { "cutout_shapes/$it/Info.json" }
            bundleFiles.forEach {
                // A bundle that fails to open or parse is logged and skipped, so the remaining
                // bundles still load. If every bundle fails, the list is empty.
                try {
                    bundles.add(it.readBundleFromAsset())
                } catch (e: Exception) {
                    Log.e("CutoutShapeRepository", "fail to parse bundle", e)
                }
            }

            bundles
        }

    private fun String.readBundleFromAsset(): CutoutShapeBundle {
        return appContext.assets.open(this)
            .use { open ->
                BufferedReader(InputStreamReader(open)).use {
                    val jsonString = it.readText()
                    val bundle = gson.fromJson(
                        jsonString,
                        CutoutShapeBundle::class.java
                    )

                    // Visibility is filtered here, at parse time, so bundles handed out by the
                    // store already lack the hidden shapes.
                    val shapes = bundle.shapes.filter { isShapeVisible(it) }
                    bundle.copy(shapes = shapes)
                }
            }
    }

    /**
     * Outside the event period, "xmas_star" is hidden and "im_stencil_11" stays visible.
     */
    private fun isShapeVisible(cutoutShape: CutoutShape) =
        xmasEnabled || cutoutShape.name.startsWith("xmas_").not()

    override fun getCutoutShapes(): Single<List<CutoutShape>> =
        getAllCutoutShapeBundles().map { bundles ->
            val sortedBundle = bundles.sortedWith(BundleOrderComparator())
            val rows = mutableListOf<CutoutShape>()
            sortedBundle.forEach { bundle ->
                rows.addAll(bundle.shapes)
            }

            if (xmasEnabled) {
                // Moves the santa shape right after the star shape.
                val rowsMutable = rows.toMutableList()
                val santaIndex = rowsMutable.indexOfFirst { it.name == "im_stencil_11" }
                val starIndex = rowsMutable.indexOfFirst { it.name == "xmas_star" }

                if (santaIndex != -1 && starIndex != -1) {
                    val santa = rowsMutable[santaIndex]
                    rowsMutable.removeAt(santaIndex)
                    // Removing santa shifts star left by one when santa came before it. For
                    // example, with santa at 0 and star at 2, the list is [a, star] after removal,
                    // and inserting at 2 gives [a, star, santa]. With star at 0 and santa at 2,
                    // inserting at 1 gives [star, santa, a].
                    val insertIndex = if (santaIndex < starIndex) starIndex else starIndex + 1
                    rowsMutable.add(insertIndex, santa)
                }

                return@map rowsMutable
            } else {
                return@map rows
            }
        }

    fun getAllCutoutShapeBundles(): Single<List<CutoutShapeBundle>> {
        // The store read runs on Dispatchers.IO and is exposed to RxJava callers as a Single.
        return rxSingle(Dispatchers.IO) {
            bundlesCache.getFresh()
        }
    }

    private class BundleOrderComparator : Comparator<CutoutShapeBundle> {
        override fun compare(a: CutoutShapeBundle, b: CutoutShapeBundle): Int {
            // An unlisted productId maps to bundleOrder.size (3), so it sorts after "Stencil Lite"
            // (0) and the other listed ids.
            val aIndex = bundleOrder.indexOf(a.productId)
                .let { if (it == -1) bundleOrder.size else it }
            val bIndex = bundleOrder.indexOf(b.productId)
                .let { if (it == -1) bundleOrder.size else it }
            return compareValues(aIndex, bIndex)
        }
    }

    companion object {

        private val bundleOrder = listOf(
            "Stencil Lite",
            "com.garviria.RenreNex.Stencil.ShapeLabel",
            "com.garviria.RenreNex.Stencil.XOXO"
        )
    }
}
