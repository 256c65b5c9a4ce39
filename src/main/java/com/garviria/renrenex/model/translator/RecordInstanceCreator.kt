/*
 * Gives Gson a VideoScrapModel wrapping VideoModel.create to populate, so fields missing from the
 * JSON keep those constructed values.
 */
package com.garviria.renrenex.model.translator

import com.garviria.renrenex.model.collage.scrap.VideoModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class RecordInstanceCreator : InstanceCreator<VideoScrapModel> {
    override fun createInstance(type: Type?): VideoScrapModel = VideoScrapModel(
        videoModel = VideoModel.create(""),
    )
}
