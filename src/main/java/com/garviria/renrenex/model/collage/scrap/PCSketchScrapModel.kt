/*
 * Models a sketch scrap whose SketchModel is serialized under the sketch key, and Gson can build
 * instances through createInstance. Plain assignment to sketch only stores it, while updateSketch
 * also emits on sketchSubject. setSketchWithBound fits the scrap's size and position to a
 * rectangle.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.util.rxutil.ValueSubject
import com.google.gson.InstanceCreator
import com.google.gson.annotations.SerializedName
import sketch.SketchModel
import java.lang.reflect.Type

class PCSketchScrapModel : BaseScrapModel, InstanceCreator<PCSketchScrapModel> {

    /**
     * Assigning only stores the sketch. Use updateSketch when sketchSubject must emit.
     */
    @SerializedName("sketch")
    var sketch: SketchModel? = null

    @Transient
    val sketchSubject = ValueSubject<SketchModel>()

    constructor() : super("sketch")

    override fun createInstance(type: Type): PCSketchScrapModel {
        return PCSketchScrapModel()
    }

    fun hasNoSketch(): Boolean {
        return sketch == null
    }

    /**
     * Sets size to the bound's width and height and centers positioning on the bound while keeping
     * z. For a bound 200 wide and 100 high centered at (150, 80), size becomes 200 by 100 and the
     * point is (150, 80). The sketch is stored without emitting.
     */
    fun setSketchWithBound(model: SketchModel, bound: CBRectF) {
        sketch = model
        size = CBSizeF(bound.width, bound.height)

        positioning =
            CBPositioning(
                CBPointF(bound.centerX(), bound.centerY()),
                0f,
                1f,
                z
            )
    }

    fun updateSketch(sketch: SketchModel) {
        this.sketch = sketch
        sketchSubject.value = sketch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PCSketchScrapModel

        if (sketch != other.sketch) return false

        return true
    }

    override fun hashCode(): Int {
        // sketch may be null, and its hashCode then contributes 0.
        return 31 * super.hashCode() + sketch.hashCode()
    }

}
