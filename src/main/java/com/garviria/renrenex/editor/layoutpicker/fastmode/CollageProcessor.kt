/*
 * Defines an asynchronous step that turns a collage into a prepared one.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode

import com.garviria.renrenex.model.collage.Collage
import io.reactivex.Single

interface CollageProcessor {
    fun prepareCollage(collage: Collage): Single<Collage>
}
