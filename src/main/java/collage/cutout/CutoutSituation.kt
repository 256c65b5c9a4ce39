package collage.cutout

import com.garviria.renrenex.editor.protocol.R

/**
 * msgResId is the string resource shown as the dialog body for this situation.
 */
sealed class CutoutSituation(val msgResId: Int) {
    /**
     * There is no cutout resource that matches to the input.
     */
    data object NoCutout : CutoutSituation(R.string.dialog_replace_photo_no_cutout_body)

    /**
     * The cutout resource cannot be used.
     */
    data object TimeoutOrError : CutoutSituation(R.string.dialog_replace_photo_error_body)

    /**
     * Uses the same body as TimeoutOrError, so compare the objects, not msgResId, to tell them
     * apart.
     */
    data object UnknownInstruction : CutoutSituation(R.string.dialog_replace_photo_error_body)
}
