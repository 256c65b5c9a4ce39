/*
 * Keeps a pair's touch stream and casts its collage scrap to SlotWidget; a scrap that is not a
 * SlotWidget makes the cast throw ClassCastException.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.widget.SlotWidget
import com.garviria.renrenex.touch.CTouchEvent
import collage.CollageScrap
import io.reactivex.Observable

internal object SlotPairMapper : (Pair<Observable<CTouchEvent>, CollageScrap>) -> Pair<Observable<CTouchEvent>, SlotWidget> {
    override fun invoke(touchAndScrap: Pair<Observable<CTouchEvent>, CollageScrap>) =
        touchAndScrap.first to (touchAndScrap.second as SlotWidget)
}
