/*
 * Combines each scrap's two export checks: true if either check passes.
 */
package com.garviria.renrenex.editor.util

internal object GifOrVideoPredicate : Function2<Boolean, Boolean, Boolean> {
    override fun invoke(isGif: Boolean, isPlayableVideo: Boolean): Boolean =
        isGif || isPlayableVideo
}
