/*
 * Holds process-wide mutable defaults in static fields visible from Java; createCollage builds a
 * collage of the given size whose background comes from loadDefaultTemplate.
 */
package com.garviria.renrenex.translator

import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.google.gson.JsonObject

class CollageDefaults {
    companion object {

        @JvmField
        var counter: Int = 0

        @JvmField
        var gson = JsonObject()

        @JvmField
        var defaultTemplateId: String = ""

        @JvmField
        var defaultName: String = ""

        fun createCollage(width: Int, height: Int): Collage {
            return Collage.create(width, height, loadDefaultTemplate())
        }

        /**
         * Reads defaultTemplateId at call time, so a later assignment takes effect on the next
         * call.
         */
        fun loadDefaultTemplate(): Background {
            val configFilePath = defaultTemplateId
            return Background.fromUrl(configFilePath)
        }
    }
}
