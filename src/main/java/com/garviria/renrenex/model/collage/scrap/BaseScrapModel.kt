/*
 * Holds the shared state of a collage scrap (identity, frame slot, frozen and stick-to flags,
 * tags, positioning and size) and derives its geometry from it: scaled size, bounding rect and
 * rotated corners. Fields marked @SerializedName go through Gson, while @Transient layout state
 * does not. The setters of stickTo, positioning, size and isFrozen push each new value into a
 * matching ValueSubject so observers can react, whereas frameSlotNumber only does so through
 * setFrameSlotNumberObserved. Subclasses supply image URLs and removability, and toScrapModel
 * turns those into an ImageInfo.
 */
package com.garviria.renrenex.model.collage.scrap

import com.garviria.common.CBPointF
import com.garviria.common.CBPositioning
import com.garviria.common.CBRectF
import com.garviria.common.CBSizeF
import com.garviria.renrenex.common.model.ImageInfo
import com.garviria.renrenex.model.PADefaultImageInfo
import com.garviria.renrenex.model.collage.TagModel
import com.garviria.renrenex.model.gson.FrameModel
import com.garviria.renrenex.util.getBoundingRect
import com.garviria.util.rxutil.ValueSubject
import com.google.gson.annotations.SerializedName
import dev.drewhamilton.poko.Poko
import java.util.Random

abstract class BaseScrapModel(
    @SerializedName("scrap_type") val scrapType: String
) {

    /**
     * Starts as a random Long written as decimal text by generateId; the id property reads and
     * replaces it.
     */
    @SerializedName("id")
    private var scrapId = generateId()

    /**
     * -1 means no slot, which hasFrameSlot tests for; a plain assignment here does not emit on
     * frameSlotSubject.
     */
    @SerializedName("frame_slot_number")
    var frameSlotNumber = -1

    @SerializedName("is_frozen")
    private var frozen = false

    /**
     * Never serialized; initFrameModel in the init block gives it a zero-sized FrameModel before
     * any subclass code runs.
     */
    @Transient
    private lateinit var frame: FrameModel
    private fun initFrameModel() {
        frame = FrameModel(0f, 0f, 0f, 0f)
    }

    /**
     * The live list, so callers' mutations change this model. Tags are left out of equals and
     * hashCode.
     */
    @SerializedName("tags")
    val tags: ArrayList<TagModel> = arrayListOf()

    /**
     * Property initializers write the backing field directly, so this default never passes through
     * the setter and does not touch stickToSubject, which is declared further down.
     */
    @SerializedName("stick_to")
    var stickTo = "not_stick_to_anyone"
        set(stickTo) {
            field = stickTo
            stickToSubject.setValue(stickTo)
        }

    /**
     * Integer.MIN_VALUE / 2 evaluates to -1073741824.
     */
    @Transient
    var positioning: CBPositioning = CBPositioning(CBPointF(0f, 0f), 0f, 1f, Integer.MIN_VALUE / 2)
        set(positioning) {
            field = positioning
            positioningSubject.setValue(positioning)
        }

    @Transient
    var size = CBSizeF()
        set(size) {
            field = size
            sizeSubject.setValue(size)
        }

    @Transient
    val sizeSubject = ValueSubject<CBSizeF>()

    @Transient
    val positioningSubject = ValueSubject<CBPositioning>()

    @Transient
    val frameSlotSubject = ValueSubject<Int>()

    @Transient
    private val frozenSubject = ValueSubject<Boolean>()

    @Transient
    private val stickToSubject = ValueSubject<String>()

    /**
     * When either alignment is non-null, isAttached is true; neither alignment is written by Gson.
     */
    @Transient
    var horizontalAlignment: HorizontalAlignment? = null

    @Transient
    var verticalAlignment: VerticalAlignment? = null

    init {
        initFrameModel()
    }

    fun hasFrameSlot(): Boolean {
        return frameSlotNumber != -1
    }

    /**
     * Backed by the serialized frozen field; writes also emit on frozenSubject, while reads return
     * the stored flag.
     */
    var isFrozen
        get() = frozen
        set(value) {
            frozen = value
            frozenSubject.setValue(value)
        }

    // TODO the _observed setter functions update the value subjects, while normal
    //  setter functions don't update the value subjects, leading to inconsistent
    //  behavior

    fun setFrameSlotNumberObserved(value: Int) {
        frameSlotNumber = value
        frameSlotSubject.setValue(value)
    }

    open val isRemovable
        get() = false

    open val imageUrl: String?
        get() = null

    /**
     * Subclass should override this to provide its corresponding fallback image url.
     *
     * @return fallback url of scrap, can be null if scrap doesn't have image.
     */
    open val fallbackImageUrl: String?
        get() = null

    @Poko
    class HorizontalAlignment(
        val direction: HorizontalDirection,
        val distance: Float
    )

    enum class HorizontalDirection {
        Left, Right
    }

    @Poko
    class VerticalAlignment(
        val direction: VerticalDirection,
        val distance: Float
    )

    enum class VerticalDirection {
        Top, Bottom
    }

    /**
     * Truncates toward zero, so a width of 120.9 gives 120; corners and aspectRatio build on these
     * whole values.
     */
    val width: Int
        get() = size.width.toInt()

    val height: Int
        get() = size.height.toInt()

    var id: String
        get() = scrapId
        set(id) {
            scrapId = id
        }

    val scaledHeight: Float
        get() = size.height * positioning.scale
    val scaledWidth: Float
        get() = size.width * positioning.scale
    val scaledSize: CBSizeF
        get() = size.scale(positioning.scale)
    val boundingRectF: CBRectF
        get() = positioning.getBoundingRect(scaledWidth,scaledHeight)

    val z: Int
        get() = positioning.z
    val isAttached: Boolean
        get() = !(horizontalAlignment == null && verticalAlignment == null)

    /**
     * Both "not_stick_to_anyone" and the decimal text of Long.MIN_VALUE count as not sticking; any
     * other value counts as sticking.
     */
    val isStickingToAnyone: Boolean
        get() = stickTo != "not_stick_to_anyone" && stickTo != "-9223372036854775808"

    fun setHeight(height: Float) {
        // Width is kept, and the change goes through the size setter so the size subject emits.
        size = size.copy(height = height)
    }

    val corners: List<CBPointF>
        get() {
            // Uses the truncated width and height, so a size of 101.5 x 40 at scale 2 gives half
            // extents of 101 and 40. Corners are listed as (-w,-h), (-w,+h), (+w,+h), (+w,-h).
            val halfWidth = width / 2f * positioning.scale
            val halfHeight = height / 2f * positioning.scale
            val center = positioning.point
            val corners = listOf(
                CBPointF(-halfWidth, -halfHeight),
                CBPointF(-halfWidth, halfHeight),
                CBPointF(+halfWidth, halfHeight),
                CBPointF(+halfWidth, -halfHeight)
            )
            return corners.map { corner ->
                // rotates the corner in place before moving it to the center
                corner.rotateDegree(positioning.rotateInDegree)
                corner.plus(center)
            }
        }
    /**
     * With zero height the float division gives Infinity, or NaN when the width is also zero.
     */
    val aspectRatio: Double
        get() = (width.toFloat() / height).toDouble()

    /**
     * Prefers imageUrl, falls back to fallbackImageUrl and keeps the truncated width and height;
     * the base class returns null because both URLs default to null.
     */
    open fun toScrapModel(): ImageInfo? {
        val imageUrl = imageUrl

        if (imageUrl != null) {
            return PADefaultImageInfo(imageUrl, width, height)
        } else {
            val fallbackUrl = fallbackImageUrl
            if (fallbackUrl != null) {
                return PADefaultImageInfo(fallbackUrl, width, height)
            }
        }

        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes, so two different subclasses are never equal, even when their
        // fields match.
        if (javaClass != other?.javaClass) return false

        other as BaseScrapModel

        if (scrapType != other.scrapType) return false
        if (scrapId != other.scrapId) return false
        if (size != other.size) return false
        if (positioning != other.positioning) return false
        if (horizontalAlignment != other.horizontalAlignment) return false
        if (verticalAlignment != other.verticalAlignment) return false
        if (frameSlotNumber != other.frameSlotNumber) return false
        if (frozen != other.frozen) return false
        if (stickTo != other.stickTo) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, so equal scraps hash alike.
        var result = scrapType.hashCode()
        result = 31 * result + scrapId.hashCode()
        result = 31 * result + positioning.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (horizontalAlignment?.hashCode() ?: 0)
        result = 31 * result + (verticalAlignment?.hashCode() ?: 0)
        result = 31 * result + frameSlotNumber
        result = 31 * result + frozen.hashCode()
        result = 31 * result + stickTo.hashCode()
        return result
    }

    companion object {
        /**
         * One generator is shared by all scraps, and the ids it produces are not checked for
         * duplicates.
         */
        private val random = Random()

        fun generateId(): String {
            return random.nextLong().toString()
        }
    }
}
