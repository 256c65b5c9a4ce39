/*
 * Action for a touch stream paired with a collage scrap: it hands both to bindWidget, together
 * with the DrasaLorWidget and Completable stored at construction.
 */
package com.garviria.renrenex.editor.gesture.dispatcher

import com.garviria.renrenex.editor.gesture.bindWidget
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.touch.CTouchEvent
import collage.CollageScrap
import io.reactivex.Completable
import io.reactivex.Observable

internal class ApplyCompletableAction(
    private val drasaLorWidget: DrasaLorWidget,
    private val completable: Completable
) : (Pair<Observable<CTouchEvent>, CollageScrap>) -> Any {
    /**
     * Returns the Unit from apply, typed as Any to fit the function type this class implements.
     */
    override fun invoke(touchAndScrap: Pair<Observable<CTouchEvent>, CollageScrap>) = apply(touchAndScrap)
    private fun apply(touchAndScrap: Pair<Observable<CTouchEvent>, CollageScrap>) {
        bindWidget(touchAndScrap.first, touchAndScrap.second, drasaLorWidget, completable)
    }
}
