package collage.cutout

import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.model.collage.Collage

/**
 * Result of one cutout process.
 */
data class CutoutResult(
    /**
     * The collage after the cutout process, if any.
     */
    val appliedCollage: Collage? = null,
    /**
     * The command describing the changes of the cutout process, if any.
     */
    val collageCommand: CollageCommand? = null,
    /**
     * The result situation of cutout process.
     */
    val situation: CutoutSituation? = null,
) {
    companion object {
        /**
         * emptyResult() always returns this one shared instance, which equals CutoutResult()
         * because every field is null.
         */
        private val EMPTY = CutoutResult()

        /**
         * A result without collage, command or situation.
         */
        fun emptyResult() = EMPTY
    }
}
