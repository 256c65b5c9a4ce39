/*
 * Wraps a sketch scrap model in a scrap widget of the doodle type. It also hands observers the
 * model's sketch subject as an Observable of SketchModel values.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.doodle.data.SketchModel
import io.reactivex.Observable

class DoodleScrapWidget(
    val pcSketchScrapModel: PCSketchScrapModel,
    schedulers: SchedulerProvider,
) : ScrapWidget(pcSketchScrapModel, ScrapType.DOODLE, schedulers) {

    val sourceObservable: Observable<SketchModel> get() = pcSketchScrapModel.sketchSubject.asObservable()
}
