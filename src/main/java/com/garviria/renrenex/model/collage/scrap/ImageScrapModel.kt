/*
 * Models an image scrap in a collage: the image, its decorations (stencil, clipping path, mask,
 * crop), effects, border and placeholder state, serialized with Gson under the SerializedName
 * keys. Most setters store the value and then push it, or a copy, into a matching ValueSubject, so
 * observers see each change made in code. Gson writes fields reflectively and skips transient
 * members, so loading from JSON runs none of these setters and emits nothing. Flags and
 * decorations together decide isRemovable and isVisible, and the companion builds empty,
 * photo-based or bordered instances.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBCrop
import com.garviria.common.CBSizeF
import com.garviria.common.CBStencil
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.ScrapSource
import com.garviria.renrenex.model.collage.scrap.BorderModel.BorderType
import com.garviria.renrenex.model.placeholder.PlaceholderInstruction
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import collage.ScrapHolder
import com.google.gson.annotations.SerializedName
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay

open class ImageScrapModel : BaseScrapModel, ScrapSource, ScrapHolder {

    var stencil: CBStencil? = null
        set(stencil) {
            field = stencil
            // Wrapped in Opt so that clearing the stencil still emits, as an empty Opt.
            stencilSubject.value = Opt(stencil)
        }

    @SerializedName("effects")
    var effects: MutableList<ImageEffect>? = null
        set(effects) {
            field = effects
            effectsSubject.value = Opt(effects)
        }

    @SerializedName("is_placeholder")
    var isPlaceholder = false
        set(placeholder) {
            field = placeholder
            placeholderSubject.value = placeholder
        }

    @SerializedName("replace_placeholder_instructions")
    private var replacePlaceholderInstructions: List<PlaceholderInstruction>? = null

    @SerializedName("is_background")
    var isBackground = false

    @SerializedName("is_sticker")
    var isSticker = false

    @SerializedName("reserved_raw_image")
    var reservedRawImage: ImageModel? = null

    @SerializedName("clipping_path")
    var clippingPath: ClippingPathModel? = null
        set(clippingPath) {
            field = clippingPath
            // A null or empty path is emitted as ClippingPathModel(null) rather than null; any
            // other path is emitted as a copy made by copy().
            if (clippingPath == null || clippingPath.isEmpty())
                clippingPathSubject.value = ClippingPathModel(null)
            else
                clippingPathSubject.value = clippingPath.copy()
        }

    @SerializedName("mask")
    private var mask: MaskModel? = null

    @SerializedName("crop")
    var crop: CBCrop? = null
        set(crop) {
            field = crop
            cropSubject.value = Opt(crop)
        }

    @SerializedName("image")
    var image = ImageModel()
        set(image) {
            field = image
            // Observers get a copy, so later in-place changes to the stored image, such as those
            // from setImageUrl, do not reach them and do not emit.
            imageSubject.value = image.copy()
        }

    @SerializedName("border")
    private var border: BorderModel = BorderModel.DEFAULT

    @Transient
    open var scrapSubject: Opt<BaseScrapModel> = Opt(null)
        protected set

    @Transient
    open val scrapSubjectRelay: Relay<Opt<BaseScrapModel>> = BehaviorRelay.create<Opt<BaseScrapModel>>().toSerialized()

    @Transient
    val imageSubject = ValueSubject<ImageModel>()

    @Transient
    val clippingPathSubject = ValueSubject<ClippingPathModel>()

    @Transient
    val maskSubject = ValueSubject<MaskModel>()

    @Transient
    val stencilSubject = ValueSubject<Opt<CBStencil>>()

    @Transient
    val cropSubject = ValueSubject<Opt<CBCrop>>()

    @Transient
    val effectsSubject = ValueSubject<Opt<MutableList<ImageEffect>>>()
    /**
     * Subject to emit the a new value while the border information is changed.
     * Use [setScrap] to make this emit a new value.
     */
    @Transient
    val borderSubject = ValueSubject(border)

    @Transient
    val placeholderSubject = ValueSubject<Boolean>()

    /**
     * Removal is blocked for backgrounds, frozen scraps, stickers, scraps with any decoration and
     * replaced placeholders. For example, a photo whose only decoration is a crop gives false.
     */
    override val isRemovable: Boolean get() = !(isBackground || isFrozen ||
            isSticker || hasDecoration() || isReplacedPlaceholder)

    /**
     * Hides backgrounds, frozen scraps, stickers and scraps for which hasFrameSlot is true; unlike
     * isRemovable, decorations play no part here.
     */
    override val isVisible: Boolean get() = !(isBackground || isFrozen ||
            isSticker || hasFrameSlot())

    /**
     * Updates scrapSubject before forwarding to the relay, so code reacting to the emission reads
     * the new value from scrapSubject.
     */
    override fun subscribe(value: Opt<BaseScrapModel>) {
        scrapSubject = value
        scrapSubjectRelay.accept(value)
    }

    /**
     * Reading returns the stored border; writing goes through setScrap so borderSubject emits.
     */
    override var area: BorderModel
        get() = border
        set(value) = setScrap(value)

    override fun setScrap(model: BorderModel) {
        border = model
        borderSubject.value = model
    }

    protected constructor() : super("image")

    /**
     * Builds the border from the given values through setScrap, so borderSubject already holds it
     * once construction ends.
     */
    protected constructor(borderColor: Int,
                          hasShadow: Boolean, borderTextureUrl: String?,
                          type: BorderType?) : super("image") {
        setScrap(BorderModel(borderColor, hasShadow, borderTextureUrl, type))
        borderSubject.value = area
    }

    /**
     * Changes the url inside the current ImageModel without reassigning image, so imageSubject
     * does not emit.
     */
    private fun setImageUrl(sourceUrl: String?) {
        image.setUrl(sourceUrl)
    }

    /**
     * Whether a scrap is a replaced placeholder.
     */
    private val isReplacedPlaceholder: Boolean
        get() = image.isStockPhoto && !replacePlaceholderInstructions.isNullOrEmpty() &&
                replacePlaceholderInstructions!!.any { it.isReplaced() }


    /**
     * Prefers the reserved raw image's url and falls back to imageUrl when that image is null or
     * its url is null. For example, a null reservedRawImage returns image.url.
     */
    fun getResolvedImageUrl(): String? {
        return reservedRawImage?.url ?: imageUrl
    }

    /**
     * Gives public access to the stored instructions without emitting. isReplacedPlaceholder reads
     * them and needs a stock photo plus at least one replaced instruction.
     */
    var placeholderInstructions: List<PlaceholderInstruction>?
        get() = replacePlaceholderInstructions
        set(instructions) {
            this.replacePlaceholderInstructions = instructions
        }

    /**
     * True only when a clipping path exists and its path is non-empty; a null model or a null path
     * gives false.
     */
    fun hasClippingPath(): Boolean = clippingPath?.getPath()?.isNotEmpty() ?: false

    fun hasCrop(): Boolean = crop != null

    /**
     * Goes through maskUrl, so it is true exactly when a stored mask has a non-null sourceUrl.
     */
    fun hasMask(): Boolean = maskUrl != null

    fun hasStencil(): Boolean = stencil != null

    /**
     * Any one of clipping path, mask, stencil or crop is enough, and any of them also makes
     * isRemovable false.
     */
    fun hasDecoration(): Boolean =
            hasClippingPath() || hasMask() || hasStencil() || hasCrop()

    private fun setMask(mask: MaskModel?) {
        this.mask = mask
        // A cleared mask is emitted as MaskModel() instead of null, while a set mask is emitted as
        // a copy.
        if (mask != null) maskSubject.value = mask.copy() else maskSubject.value = MaskModel()
    }

    var maskUrl: String?
        get() = mask?.sourceUrl
        set(url) {
            // Null and empty urls both clear the mask, so assigning "" leaves hasMask false.
            this.setMask(if (url.isNullOrEmpty()) null else MaskModel(url!!))
        }

    /**
     * Compares the image, border, decorations, flags and instructions on top of the base class's
     * equals; stencil and the transient members are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ImageScrapModel

        if (isBackground != other.isBackground) return false
        if (isSticker != other.isSticker) return false
        if (image != other.image) return false
        if (reservedRawImage != other.reservedRawImage) return false
        if (area != other.area) return false
        if (clippingPath != other.clippingPath) return false
        if (mask != other.mask) return false
        if (crop != other.crop) return false
        if (effects != other.effects) return false
        if (isPlaceholder != other.isPlaceholder) return false
        if (replacePlaceholderInstructions != other.replacePlaceholderInstructions) return false

        return true
    }

    override val imageUrl: String?
        get() = image.url

    /**
     * Mixes in the same fields that equals compares; Kotlin's hashCode on a null value gives 0, so
     * absent fields need no special case.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + isBackground.hashCode()
        result = 31 * result + isSticker.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + reservedRawImage.hashCode()
        result = 31 * result + area.hashCode()
        result = 31 * result + clippingPath.hashCode()
        result = 31 * result + mask.hashCode()
        result = 31 * result + crop.hashCode()
        result = 31 * result + effects.hashCode()
        result = 31 * result + isPlaceholder.hashCode()
        result = 31 * result + replacePlaceholderInstructions.hashCode()
        return result
    }

    companion object {
        /**
         * Starts from an empty scrap and sets the url in place. The photo's size is copied, so 800
         * by 600 becomes CBSizeF(800f, 600f), and z is set to 1 while the rest of positioning is
         * kept.
         */
        fun fromPhoto(photo: ImageInfo): ImageScrapModel {
            val newImage = createEmpty()
            newImage.setImageUrl(photo.originalImageUrl)
            newImage.size = CBSizeF(photo.width.toFloat(), photo.height.toFloat())
            newImage.positioning = newImage.positioning.copy(z = 1)
            return newImage
        }

        fun createEmpty(): ImageScrapModel {
            return ImageScrapModel()
        }

        /**
         * JvmStatic lets Java callers write ImageScrapModel.create directly instead of going
         * through Companion.
         */
        @JvmStatic
        fun create(borderColor: Int, hasShadow: Boolean, borderTextureUrl: String?, borderType: BorderType?):
                ImageScrapModel {
            return ImageScrapModel(borderColor, hasShadow, borderTextureUrl, borderType)
        }
    }
}
