package com.garviria.renrenex.editor.protocol

import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.editor.pickers.external.UpdateTarget
import com.garviria.renrenex.model.collage.Collage
import java.io.File

/**
 * The editor's ways out to other screens. The editor activity provides it (parametersOf(activity,
 * lifecycle)); pickers that wait for a result pass the request code they handle.
 */
interface EditorNavigator {

    fun openCollage(collageId: Long)

    fun proceedToNext()

    fun sendStructure(structure: String)

    fun navigateToLogin(collage: Collage)

    fun setResult(resultCode: Int)

    fun openBackgroundAdjuster(collage: Collage, requestCode: Int)

    fun openColorEditor(collage: Collage, updateTarget: UpdateTarget, initColor: Int, requestCode: Int)

    fun navigateToMultiPage(pageIndex: Int, requestCode: Int)

    fun openSketchEditor(sketch: SketchModel, brushColor: Int, brushSize: Float, backgroundFile: File, requestCode: Int)
}
