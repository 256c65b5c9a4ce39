/*
 * Snaps the collage's scraps to its slots in place when the returned Single is subscribed, then
 * emits that same collage instance.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.decorator

import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageProcessor
import com.garviria.renrenex.editor.util.snapScrapsToSlots
import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

class PrepareCollageDecorator : CollageProcessor {
    override fun prepareCollage(collage: Collage): Single<Collage> {
        return Single.fromCallable {
            collage.snapScrapsToSlots()
            collage
        }
    }
}
