package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.google.gson.InstanceCreator
import java.lang.reflect.Type

/**
 * Gson populates this instance, so fields missing from the JSON keep their
 * TextScrapModel.createDefault() values.
 */
class NodeInstanceCreator : InstanceCreator<TextScrapModel> {
    override fun createInstance(type: Type?): TextScrapModel = TextScrapModel.createDefault()
}
