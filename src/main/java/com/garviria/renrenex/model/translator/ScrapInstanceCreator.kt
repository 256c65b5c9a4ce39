/*
 * Hands Gson an ImageScrapModel.createEmpty() instance to fill, so fields absent from the JSON
 * keep those values.
 */
package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class ScrapInstanceCreator : InstanceCreator<ImageScrapModel> {
    override fun createInstance(type: Type?): ImageScrapModel = ImageScrapModel.createEmpty()
}
