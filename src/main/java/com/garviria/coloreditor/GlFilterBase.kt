/*
 * Builds the preview once, in the constructor. A CollageWidgetPresenter over the given collage is
 * set on the view and started, then a CollageViewPresenter over the same widget binds the view's
 * streams. The update methods after that write only to the Collage model the widget was built
 * from, and call neither presenter.
 */
package com.garviria.coloreditor

import android.app.Activity
import collage.view.CollageViewPresenter
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.DefaultSchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.scrap.TextModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.TexturableColor
import com.garviria.util.ServiceLocator
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The colour editor's preview: draws the collage read from the editor's file in the colour
 * editor's canvas and recolours the text scrap or the background as the colour changes.
 */
class GlFilterBase(collageView: CollageView, private val collage: Collage, activity: Activity) {

    init {
        // The editor registers the scrap widget factory under the collage's id.
        val widget = CollageWidgetPresenter(
            collage,
            DefaultSchedulerProvider(),
            ServiceLocator.get<ScrapWidgetFactoryImpl>(collage.id.toString()),
            collage.background
        )
        collageView.setCollageWidget(widget)
        widget.start()
        CollageViewPresenter(
            collageView,
            widget,
            ElroDor.forActivity(activity).withBackupPath(collage.id.toString()),
            RenderMode.Default,
            AndroidSchedulers.mainThread()
        ).bindStreams()
    }

    fun updateTextColor(scrapId: String, color: Int) =
        updateText(scrapId) { it.copy(color = TexturableColor.SolidColor(color)) }

    fun updateTextBackgroundColor(scrapId: String, color: Int) =
        updateText(scrapId) { it.copy(backgroundColor = TexturableColor.SolidColor(color)) }

    fun updateBackgroundColor(color: Int) {
        // Each call assigns a new Background built from the colour rather than changing the
        // current one.
        collage.background = Background.fromColor(color, "")
    }

    private fun updateText(scrapId: String, change: (TextModel) -> TextModel) {
        // The cast throws when the scrap found under scrapId is not a text scrap.
        val scrap = collage.getScrap(scrapId) as TextScrapModel
        // TextModel is copied with one field changed and the copy is assigned back, so the scrap's
        // textModel setter receives a new value.
        scrap.textModel = change(scrap.textModel)
    }
}
