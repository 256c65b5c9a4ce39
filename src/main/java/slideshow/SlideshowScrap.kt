/*
 * A collage scrap that stores a slideshow configuration and a border style, republishing each
 * change through a subject. Setting the configuration also recomputes the height from its aspect
 * ratio at the current width. The scrap is never visible, is removable unless frozen, and yields
 * no ImageInfo.
 */
package slideshow

import android.graphics.Color
import com.garviria.common.MediaTime
import collage.ScrapHolder
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.util.rxutil.ValueSubject
import com.google.gson.annotations.SerializedName
import io.reactivex.subjects.BehaviorSubject
import kotlin.jvm.Transient

class SlideshowScrap: BaseScrapModel("slideshow"), ScrapHolder {

    companion object {

        fun create(): SlideshowScrap {
            return SlideshowScrap()
        }

    }

    override val isVisible: Boolean
        get() = false

    override val isRemovable: Boolean
        get() = !isFrozen

    /**
     * Gson skips transient fields. The subject is created empty, so it emits only values assigned
     * through the configuration setter.
     */
    @Transient
    val configurationSubject = BehaviorSubject.create<SlideshowConfiguration>()

    @SerializedName("image_source_url") val imageSourceUrl = ""

    @SerializedName("source_url") private val sourceUrl = ""

    @SerializedName("configuration") var configuration: SlideshowConfiguration = SlideshowConfiguration.DEFAULT_CONFIGURATION
        set(value) {
            field = value
            // Width 300 with ratio 0.75 gives height 400.
            updateHeight(value.aspectRatio)
            // This runs after the resize, so subscribers see the new height.
            configurationSubject.onNext(value)
        }

    val duration: MediaTime
        get() = configuration.duration

    var style = BorderModel(Color.YELLOW, false)
        set(value) {
            field = value
            styleSubject.setValue(style)
        }

    /**
     * Declared after style, so it starts with that initial value; the style setter keeps it in
     * step.
     */
    @Transient
    private val styleSubject = ValueSubject(style)

    override fun setScrap(value: BorderModel) {
        this.style = value
    }

    /**
     * Reads and writes both go through style, so writing area also notifies styleSubject.
     */
    override var area: BorderModel
        get() = style
        set(value) = setScrap(value)

    override fun toScrapModel(): ImageInfo? {
        return null
    }

    private fun updateHeight(aspectRatio: Float) {
        val newHeight = size.width / aspectRatio
        size = size.copy(height = newHeight)
    }


}
