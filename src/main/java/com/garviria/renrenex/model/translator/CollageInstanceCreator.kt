package com.garviria.renrenex.model.translator

import com.google.gson.InstanceCreator
import java.lang.reflect.Type
import slideshow.SlideshowScrap

/**
 * Gson populates this instance, so fields missing from the JSON keep their
 * SlideshowScrap.create() values.
 */
class CollageInstanceCreator : InstanceCreator<SlideshowScrap> {
    override fun createInstance(type: Type?): SlideshowScrap = SlideshowScrap.create()
}
