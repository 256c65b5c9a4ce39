package com.garviria.renrenex.editor.widget

import com.garviria.common.CBRectF
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType

/**
 * [AbstractScrapWidget] holds a layout flag and a cached bounds rect for a scrap widget.
 *
 * @param scrap the model object that this controller interacts with.
 * @param schedulers schedulers to ensure operations are executed on the right threads or queues
 */
abstract class AbstractScrapWidget(
    scrap: BaseScrapModel,
    scrapType: ScrapType,
    schedulers: SchedulerProvider
) : ScrapWidget(scrap, scrapType, schedulers) {

    /**
     * The views need to be re-laid out or not.
     */
    var isNeedsLayout: Boolean = false

    /**
     * The cached bounds of the collage scrap.
     */
    var cachedRect: CBRectF? = null
}
