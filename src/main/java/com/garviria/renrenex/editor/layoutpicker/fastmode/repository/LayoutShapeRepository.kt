/*
 * Keeps an in-memory list of cutout shapes, made of the shapes fetched from the injected provider
 * followed by two built-in shapes given as SVG-style path data. The constructor triggers the first
 * fetch, and shapes stays empty until that fetch delivers.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.repository

import com.garviria.renrenex.cutout.data.CutoutShapeProvider
import cutout.params.CutoutShape
import com.garviria.util.rxutil.subscribeIoObserveIoSingle

class LayoutShapeRepository(
    private val shapeRepository: CutoutShapeProvider,
) {
    val shapes = mutableListOf<CutoutShape>()

    private val presetNames = listOf(
        "im_stencil_11",
        "MoonShape",
        "TestHeartShape",
        "im_stencil_08",
        "im_stencil_09"
    )

    // After the properties, so a load that delivers before the constructor returns finds them set.
    init {
        loadShapes()
    }

    private fun createDefaultShapes(): List<CutoutShape> {
        return listOf(
            CutoutShape(
                name = "TestHeartShape",
                path = "M 40 67.5 L 70 32.5 L 55 12.5 L 40 22.5 L 25 12.5 L 10 32.5 z"
            ),
            CutoutShape(
                name = "MoonShape",
                path = "M 10 70 A 40 40 0 1 0 40 10 A 30 30 0 1 1 10 70 z"
            )
        )
    }

    fun loadShapes() {
        shapeRepository.getCutoutShapes().subscribeIoObserveIoSingle()
            .subscribe(
                { shapes ->
                    this.shapes.clear()
                    this.shapes.addAll(shapes)
                    this.shapes.addAll(createDefaultShapes())
                }, { }
            )
    }

    companion object
}
