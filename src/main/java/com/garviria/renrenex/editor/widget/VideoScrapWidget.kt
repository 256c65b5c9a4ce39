/*
 * Wraps a video scrap model as a selectable, auto-hideable editor widget, exposing the model's
 * border subject and reading its selection and lock status from the model.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.disposables.CompositeDisposable

class VideoScrapWidget(scrap : VideoScrapModel, schedulers: SchedulerProvider):
    AbstractScrapWidget(scrap, ScrapType.VIDEO, schedulers),
    Selectable,
    ScrapWidgetContract{
    val videoScrap: VideoScrapModel = scrap
    val scrapSubject: ValueSubject<BorderModel> = scrap.borderModelSubject
    var enabled = true
    override val state =
        ValueSubject(VisibilityState.NONE)

    /**
     * Auto-hide subscriptions join the base widget's disposables, so disposing those also ends
     * auto-hide.
     */
    override val disposables: CompositeDisposable
        get() = widgetDisposables

    /**
     * Read from the model on each access, not stored.
     */
    override val isSelected: Boolean get() = scrap.isRemovable

    /**
     * Locked exactly when the model reports no frame slot.
     */
    override fun isLocked(): Boolean = !videoScrap.hasFrameSlot()
}
