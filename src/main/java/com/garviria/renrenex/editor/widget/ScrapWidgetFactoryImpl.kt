/*
 * Builds the scrap widget for a scrap model by checking the model's runtime type. A doodle,
 * slideshow, image, text or video model gets its own widget. Image models split on isSticker, and
 * video widgets are enabled or disabled by UrlChecker. Any other type falls back to the factories
 * map and fails with IllegalArgumentException when that map has no entry.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.renrenex.editor.protocol.UrlChecker
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.SchedulerProvider
import slideshow.SlideshowScrap
import kotlin.reflect.KClass

class ScrapWidgetFactoryImpl(
    private val schedulers: SchedulerProvider,
    private val scrapHelper: ScrapSizeProvider,
    private val scrapFileHelper: UrlChecker,
) : ScrapWidgetFactory() {

    /**
     * Keyed by exact runtime class, so a subclass of a registered model class finds no entry.
     */
    private val factories = mutableMapOf<KClass<out BaseScrapModel>, ScrapWidgetFactory>()

    private fun findFactory(scrap: BaseScrapModel): ScrapWidget? {
        // Returns null when no factory is registered for the scrap's exact class.
        return factories[scrap::class]?.createWidget(scrap)
    }

    override fun createWidget(scrap: BaseScrapModel): ScrapWidget {
        // The is checks also match subclasses and the first match wins. Only scraps that match
        // none of them reach findFactory.
        when (scrap) {
            is PCSketchScrapModel -> return DoodleScrapWidget(
                scrap,
                schedulers,
            )
            is SlideshowScrap -> return SlideshowScrapWidget(
                scrap,
                schedulers,
            )
            is ImageScrapModel ->
                return if (scrap.isSticker) {
                    // Sticker widgets are built without scrapHelper.
                    StickerWidget(scrap, schedulers)
                } else {
                    ImageScrapWidget(
                        scrap,
                        scrapHelper,
                        schedulers,
                    )
                }
            is TextScrapModel -> return TextScrapWidget(scrap, schedulers)
            is VideoScrapModel -> {
                return VideoScrapWidget(scrap, schedulers).also {
                    // A null image URL is checked as empty text.
                    it.enabled = scrapFileHelper.isSupported(scrap.imageUrl.orEmpty())
                }
            }
            else -> return findFactory(scrap) ?: throw IllegalArgumentException(
                "scrap type not expected: ${scrap.javaClass.simpleName}",
            )
        }
    }
}
