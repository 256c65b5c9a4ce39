/*
 * Holds one collage's state: its size, grid, background, title, page animation, tags and scraps
 * keyed by id. Changes to the grid, size, title, background and page animation are republished
 * through BehaviorRelays that the observe properties expose. Each property setter writes its value
 * and then pushes it to the matching relay, so assigning a property is what makes observers fire.
 * The protected copy constructor replays every property through those same setters and passes each
 * scrap through ScrapCloner. Equality combines the id with a content comparison that tolerates
 * extra background image scraps on the receiving side only.
 */
package com.garviria.renrenex.model.collage

import app.anchor.ScrapCloner
import app.animation.PageAnimationModel
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.PCSketchScrapModel
import com.garviria.renrenex.model.collage.scrap.TextScrapModel
import com.garviria.renrenex.model.collage.scrap.VideoScrapModel
import com.garviria.util.debug.DebugException
import com.garviria.util.debug.Logger
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.ObservableHashMap
import com.garviria.util.rxutil.Opt
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import com.jakewharton.rxrelay2.BehaviorRelay
import slideshow.SlideshowScrap
import java.io.File

/**
 * Collage model is a container for all collage-relevant data (thumb, caption, grid, size, background, scraps map).
 */
open class Collage {
    /**
     * Seeded with a default grid, so a subscriber gets a value at once; the grid field below is
     * initialised separately and does not go through its setter.
     */
    private val gridSubject = BehaviorRelay.createDefault(CollageGridModel.createWithBorder())

    /**
     * Seeded with an empty Opt, so observers of the page animation receive a first value even
     * before anything is assigned.
     */
    private val pageAnimationSubject = BehaviorRelay.createDefault<Opt<PageAnimationModel>>(Opt.empty())
    /**
     * The size, title and background relays start with no value, so observers see nothing until
     * the first assignment, and the background getter relies on one having been made.
     */
    private val sizeSubject = BehaviorRelay.create<CBSize>()
    private val titleSubject = BehaviorRelay.create<Opt<String>>()
    private val backgroundSubject = BehaviorRelay.create<Background>()

    /**
     * Scraps indexed by their id; addScrap and removeScrap both key on scrap.id.
     */
    private val scrapById = ObservableHashMap<String, BaseScrapModel>()

    /**
     * The setter stores grid.copy() rather than the caller's instance, then emits that stored
     * value.
     */
    var grid: CollageGridModel = CollageGridModel.createWithBorder()
        set(grid) {
            field = grid.copy()
            gridSubject.accept(field)
        }
    val tags = mutableListOf<TagModel>()

    /**
     * The value stays -1 until an id is set; create leaves it at -1.
     */
    var id = -1L
    var caption: String? = null
        private set
    var note: String? = null
    var animation: PageAnimationModel? = null
    var width = -1
        private set
    var height = -1
        private set
    var fromTemplate: Boolean = false

    var title: String? = null
        set(title) {
            field = title
            titleSubject.accept(Opt(title))
        }

    var pageAnimation: PageAnimationModel? = null
        set(pageAnimation) {
            field = pageAnimation
            pageAnimationSubject.accept(Opt(pageAnimation))
        }

    var scrapIndexMap: Map<String, Int>? = null

    /**
     * The thumbnail file of the collage.
     */
    var thumb: File? = null

    /**
     * Only sets the id, so size stays -1 by -1 and background stays unset; instances are built
     * through create or the copy constructor.
     */
    private constructor(id: Long) {
        this.id = id
    }

    /**
     * Delegates to the id constructor, then assigns through the public setters so each relay
     * receives the copied value; reading the source's background throws if it was never set. The
     * tags list is new but holds the source's TagModel references.
     */
    protected constructor(collage: Collage) : this(collage.id) {
        // Builds a new File from the absolute path instead of reusing the source's File object.
        thumb = if (collage.thumb != null) File(collage.thumb!!.absolutePath) else null
        caption = collage.caption
        grid = collage.grid
        size = collage.size
        background = collage.background
        putScraps(collage.scrapMap)
        tags.addAll(collage.tags)
        note = collage.note
        fromTemplate = collage.fromTemplate
        title = collage.title
        pageAnimation = collage.pageAnimation
        animation = collage.animation
        scrapIndexMap = collage.scrapIndexMap
    }

    /**
     * Each entry goes through ScrapCloner.cloneScrap and is stored under its original key.
     */
    private fun putScraps(scraps: Map<String, BaseScrapModel>) {
        scraps.forEach {
            this.scrapById[it.key] = ScrapCloner.cloneScrap(it.value)
        }
    }

    val scraps: Collection<BaseScrapModel>
        get() = scrapById.values

    /**
     * Returns the internal map itself, so writes made through it skip addScrap's duplicate check.
     */
    val scrapMap: ObservableHashMap<String, BaseScrapModel>
        get() = scrapById

    fun getScrap(scrapId: String): BaseScrapModel? = scrapById[scrapId]

    /**
     * A scrap whose id is already present is reported as a warning and dropped, and the existing
     * entry stays.
     */
    fun addScrap(scrap: BaseScrapModel) {
        if (scrapById.containsKey(scrap.id)) {
            recordException(
                DebugException("addScrap: scrap with id ${scrap.id} already exists"),
                Logger.Level.WARNING
            )
            return
        }
        scrapById[scrap.id] = scrap
    }

    fun removeScrap(scrap: BaseScrapModel): Boolean {
        // True only when a scrap with the same id was present and has been removed.
        return scrapById.remove(scrap.id) != null
    }

    /**
     * There is no backing field, so the relay is the only storage; reading throws a
     * NullPointerException if no background was ever accepted, because the relay value is
     * unwrapped with !!.
     */
    var background: Background
        get() = backgroundSubject.value!!
        set(background) {
            backgroundSubject.accept(background)
        }

    override fun equals(targetObj: Any?): Boolean {
        if (targetObj == null)
            return false

        return if (targetObj is Collage) {
            // hashCode uses only the id, which stays consistent with this because equal collages
            // must share an id.
            id == targetObj.id && isContentEqual(this, targetObj)
        } else false

    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "id: " + id +
                ", thumb: " + thumb +
                ", caption: " + caption
    }

    var size: CBSize
        get() = CBSize(width, height)
        set(newSize) {
            // Zero is accepted; a negative side is logged at ERROR and leaves width, height and
            // observers unchanged, so CBSize(-1, 100) keeps the previous size.
            if (newSize.width >= 0 && newSize.height >= 0) {
                width = newSize.width
                height = newSize.height
                sizeSubject.accept(newSize)
            } else {
                recordException(
                    DebugException("width and height should be positive value : (" +
                            newSize.width + ", " + newSize.height + ")"),
                    Logger.Level.ERROR
                )
            }
        }

    val aspectRatio: Float
        get() = size.getAspectRatio()


    open fun copy(): Collage {
        return Collage(this)
    }

    fun setCaption(caption: String?) {
        this.caption = caption
    }

    /**
     * The largest z among the scraps, or 0 when there are none.
     */
    val maxPageIndex: Int
        get() = scraps.maxOfOrNull { it.z } ?: 0

    fun getTag(type: String): TagModel? {
        return tags.find { it.getType() == type }
    }

    /**
     * A collage counts as a template when it is flagged fromTemplate or carries a tag of type
     * template.
     */
    val isTemplate: Boolean
        get() = fromTemplate || getTag("template") != null

    val isFreeform: Boolean
        get() = !isTemplate && grid.slotCount > 0

    /**
     * Non-template collages return true and templates return the template tag's isAdjustable; a
     * collage marked fromTemplate without such a tag falls through to true.
     */
    val isAdjustable: Boolean
        get() {
            if (!isTemplate) {
                // if it is a freeform collage, it is always adjustable
                return true
            }

            getTag("template")?.let {
                return it.isAdjustable
            }

            return true
        }

    val bounds: CBRectF
        get() = CBRectF(0f, 0f, width.toFloat(), height.toFloat())

    /**
     * Returns the frameSlotNumber of the scrap named by stickTo, or -1 when no scrap with that id
     * is in this collage.
     */
    fun getPageOf(scrap: BaseScrapModel): Int {
        // the page of a scrap is the page of the scrap it sticks to
        val parentScrap = getScrap(scrap.stickTo) ?: return -1
        return parentScrap.frameSlotNumber
    }

    private fun isPlaced(scrap: BaseScrapModel): Boolean {
        // A scrap counts as placed when it has its own frame slot or sticks to a scrap whose
        // frameSlotNumber is not -1.
        return scrap.hasFrameSlot() || getPageOf(scrap) != -1
    }

    val placedScraps: List<BaseScrapModel>
        get() = scraps.filter { isPlaced(it) }

    val unplacedScraps: List<BaseScrapModel>
        get() = scraps.filter { !isPlaced(it) }

    // region observable

    val observeGrid: Observable<CollageGridModel>
        get() = gridSubject.hide().distinctUntilChanged()

    /**
     * There is no distinctUntilChanged, so every pageAnimation assignment emits, even an unchanged
     * one.
     */
    val observePageAnimation: Observable<Opt<PageAnimationModel>>
        get() = pageAnimationSubject.hide()

    val observeSize: Observable<CBSize>
        get() = sizeSubject.hide()

    val observeTitle: Observable<Opt<String>>
        get() = titleSubject.hide().distinctUntilChanged()

    /**
     * Passes through a Flowable with LATEST backpressure and back, rather than using hide() as the
     * other observe properties do.
     */
    val observeBackground: Observable<Background>
        get() = backgroundSubject.toFlowable(BackpressureStrategy.LATEST).toObservable()

    // endregion

    // region collection query properties

    fun getPageIndicesWithoutScraps(): List<Int> {
        // Lists the slot indices no scrap occupies: with slotCount 3 and scraps in slots 0 and 2,
        // the result is [1].
        return (0 until grid.slotCount).toList().filter { pg -> scraps.none { it.frameSlotNumber == pg } }
    }

    val slideshowScraps: List<SlideshowScrap>
        get() = scraps.filterIsInstance<SlideshowScrap>()

    val hasGridCells: Boolean
        get() = grid.slotCount > 0

    val stickerScraps: List<ImageScrapModel>
        get() = scraps
            .filterIsInstance<ImageScrapModel>()
            .filter { it.isSticker && !it.isBackground }

    val unflaggedScraps: List<ImageScrapModel>
        get() = scraps.filterIsInstance<ImageScrapModel>().filter { !it.isSticker && !it.isBackground }

    val textScraps: List<TextScrapModel>
        get() = scraps.filterIsInstance<TextScrapModel>()

    val isAnimationUsed: Boolean
        get() = pageAnimation?.hasAnimationFor(scraps) ?: false

    val flaggedScraps: List<BaseScrapModel>
        get() = scraps.filter { it.isRemovable }

    val videoScraps: List<VideoScrapModel>
        get() = scraps.filterIsInstance<VideoScrapModel>()

    val sketchScraps: List<PCSketchScrapModel>
        get() = scraps.filterIsInstance<PCSketchScrapModel>()

    /**
     * Counts video scraps and slideshow scraps together.
     */
    val itemCount: Int
        get() = videoScraps.size + slideshowScraps.size

    // endregion

    private fun isContentEqual(collage1: Collage, collage2: Collage): Boolean {
        // all scraps should be equal
        val unmatchedScrapIds = mutableSetOf<String>()
        // Holds collage2's scraps for the final per-scrap equality check.
        val processedScraps: MutableList<BaseScrapModel> = mutableListOf()

        // process from collage2 so that only none background scraps is needed to be dealt with
        for (s2 in collage2.scraps) {
            // Every scrap in collage2 needs a scrap with the same id in collage1, or the collages
            // differ.
            val s1 = collage1.getScrap(s2.id) ?: return false
            processedScraps.add(s2)
            unmatchedScrapIds.add(s2.id)
        }

        // Extra scraps in collage1 pass only if they are background image scraps: collage1 {a, bg}
        // against collage2 {a} passes, while the reverse fails in the loop above.
        for (s1 in collage1.scraps) {
            if (unmatchedScrapIds.contains(s1.id)) {
                // already processed above
                continue
            }

            unmatchedScrapIds.add(s1.id)

            if (s1 is ImageScrapModel && s1.isBackground) {
                // not in collage2 and it's a background
                continue
            } else {
                return false
            }
        }

        if (collage1.width != collage2.width || collage1.height != collage2.height)
            return false
        val grid1 = collage1.grid
        val grid2 = collage2.grid
        if (grid1 != grid2)
            return false
        // Two null values count as equal; otherwise both values must be present and equal.
        if (collage1.pageAnimation != null || collage2.pageAnimation != null) {
            if (collage1.pageAnimation == null) {
                return false
            }
            if (collage1.pageAnimation != collage2.pageAnimation) {
                return false
            }
        }

        if (collage1.animation != null || collage2.animation != null) {
            if (collage1.animation == null) {
                return false
            }
            if (collage1.animation != collage2.animation) {
                return false
            }
        }

        if (collage1.background != collage2.background)
            return false

        // Scraps are compared by value only after all the cheaper property checks have passed.
        for (s in processedScraps) {
            if (s != collage1.getScrap(s.id)) {
                return false
            }
        }

        return true
    }

    companion object {

        /**
         * The new collage keeps id -1; size is set before background, and a negative dimension
         * leaves width and height at -1.
         */
        fun create(width: Int, height: Int, background: Background): Collage {
            return Collage(-1).apply {
                size = CBSize(width, height)
                this.background = background
            }
        }
    }
}
