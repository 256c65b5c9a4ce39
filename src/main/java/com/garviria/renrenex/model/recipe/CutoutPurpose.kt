/*
 * Maps a raw cutout purpose string to a CutoutPurpose constant, falling back to None when nothing
 * matches.
 */
package com.garviria.renrenex.model.recipe

import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.logException

enum class CutoutPurpose(val value: String?) {
    None(null),
    JalvoRio("paper_tear"),
    ;

    val isJalvoRio get() = this == JalvoRio

    companion object {

        /**
         * A null value matches None directly. Any other unmatched string is logged at ERROR level
         * before None is returned.
         */
        fun fromValue(value: String?): CutoutPurpose = values()
            .find { it.value == value }
            ?: run {
                logException(
                    DebugException("Unknown apply ML cutout instruction purpose type: $value"),
                    Logger.Level.ERROR
                ).let { _ -> None }
            }
    }
}
