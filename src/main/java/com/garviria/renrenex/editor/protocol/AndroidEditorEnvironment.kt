/*
 * Supplies editor sizes on Android by multiplying a fixed factor for each key by one base unit
 * read from the app's dimension resources.
 */
package com.garviria.renrenex.editor.protocol

import android.content.Context
import app.imagesize.DimenIds
import com.garviria.renrenex.editor.protocol.EditorDimension.*

class AndroidEditorEnvironment(
    private val context: Context
) : EditorEnvironment {

    override fun getDimension(key: EditorDimension): Float {
        // The when names every key, so a new EditorDimension value will not compile until it gets
        // a factor. For example, with a base of 2 px, StickerPinRadius is 2 × 28 = 56 px. The base
        // is read from resources again on each call.
        return baseDimension() * when(key) {
            TextHandleBarWidth -> 10f
            TextHandleBarMinHeight -> 15f
            TextHandleBarMaxHeight -> 30f
            TextHandleBarTouchWidth -> 50f
            TextHandleBarTouchHeight -> 100f
            MagicDotSenseRadius -> 30f
            SnapToRotationArcLengthThreshold -> 10f
            StickerPinRadius -> 28f
            PlaceholderButton -> 52f
            ContextMenuHintRadius -> 28f
            ResizableBarHalfWidth -> 20f
            SpreadScrapMaxRadius -> 100f
            SpreadScrapStepRadius -> 20f
            CopyScrapShift -> 15f
            TrashCanSize -> 32f
            TrashCanMargin -> 16f
            SmallStickerTouchArea -> 50f
            SmallTextTouchArea -> 100f
            ExtendedTextTouchArea -> 25f
        }
    }

    // Editor dimensions are multiples of this base dimension, in pixels.
    fun baseDimension(): Float =
        context.resources.getDimension(DimenIds.editorBaseUnit)
}
