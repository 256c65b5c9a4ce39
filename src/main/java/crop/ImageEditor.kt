/*
 * Defines an image editor working on one file. Mode switches are announced through modeChanges,
 * effects and crops can be applied, and cancel, confirm, reload and reset actions are provided.
 * The editor also exposes its bitmaps, size, title and current crop area and option for display.
 */
package crop

import android.graphics.Bitmap
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import io.reactivex.Observable
import java.io.File

interface ImageEditor {

    fun applyBitmap(imageAfterApplied: Bitmap)


    fun cancel()

    fun confirm()

    fun reload()

    fun reset()

    fun getTitle(): String

    fun getBitmap(): Bitmap

    val previewBitmap: Bitmap?

    fun setMode(mode: EditMode)

    val file: File

    val modeChanges: Observable<EditMode>

    val size: CBSize

    fun applyEffect(effect: Effect, intensity: Int)

    fun applyCrop(cropArea: CBRectF, cropOption: CropOption)

    fun getCropArea(): CBRectF?

    fun getCropOption(): CropOption?
}
