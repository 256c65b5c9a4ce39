package com.garviria.renrenex.editor.gesture

import com.garviria.renrenex.touch.CTouchEvent
import com.garviria.renrenex.touch.movedBeyondDrag
import io.reactivex.Observable

/**
 * Helpers over the stream of gestures of the collage canvas (one inner stream per gesture).
 */
object GestureStreams {

    /**
     * The gestures that drag: each gesture is let through once its touches have moved beyond the
     * drag slop, so taps (which open menus) are left out.
     */
    fun filterGestures(gestures: Observable<Observable<CTouchEvent>>): Observable<Observable<CTouchEvent>> =
        gestures.flatMapMaybe { gesture ->
            gesture.movedBeyondDrag()
                .filter { it }
                .firstElement()
                .map { gesture }
        }
}
