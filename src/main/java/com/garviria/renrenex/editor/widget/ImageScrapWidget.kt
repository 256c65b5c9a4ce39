/*
 * Keeps the model's image, clipping path, mask, stencil, crop, effects and placeholder values in
 * local relays once start is called. Each content, size or border-width change asks
 * ScrapSizeProvider for a new render size. The size is widened by the border and published in
 * rectObservable as a rect whose origin is zero. Hit testing reads that rect and the positioning
 * to turn a touch point into a 0 to 1 position inside the scrap, then asks hitFilter about it.
 * Until start has emitted a rect, containsPoint returns false.
 */
package com.garviria.renrenex.editor.widget

import com.garviria.common.CBCrop
import com.garviria.common.CBPointF
import com.garviria.common.CBRectF
import com.garviria.common.CBSize
import com.garviria.common.CBSizeF
import com.garviria.common.CBStencil
import com.garviria.renrenex.editor.protocol.ScrapSizeProvider
import com.garviria.renrenex.editor.util.ScrapCoordinateMapper
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.model.collage.NormalizedPoint
import com.garviria.renrenex.model.collage.scrap.ClippingPathModel
import com.garviria.renrenex.model.collage.scrap.ImageEffect
import com.garviria.renrenex.model.collage.scrap.ImageModel
import com.garviria.renrenex.model.collage.scrap.ImageScrapModel
import com.garviria.renrenex.model.collage.scrap.ScrapType
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.ValueSubject
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

class ImageScrapWidget(
    override val scrap: ImageScrapModel,
    private val scrapHelper: ScrapSizeProvider,
    schedulers: SchedulerProvider,
) : AbstractScrapWidget(scrap, ScrapType.PHOTO, schedulers),
    Selectable,
    ScrapWidgetContract {

    /**
     * Starts from the scrap's current image and is updated from the model's image subject in
     * start.
     */
    val typeSubject = BehaviorRelay.createDefault<ImageModel>(scrap.image)

    /* ----------------------- Properties ----------------------- */

    override val disposables: CompositeDisposable get() = widgetDisposables
    private var redrawNeeded: Boolean = false
    private var analysisResult: ImageRoiMetadata? = null
    private var faceRect: CBRectF? = null

    /* ----------------------- Observables ----------------------- */

    private val clippingPathSubject =
        BehaviorRelay.createDefault<ClippingPathModel>(scrap.clippingPath ?: ClippingPathModel(listOf()))
    val clippingPathSubjectValue: BehaviorRelay<ClippingPathModel> get() = clippingPathSubject
    /**
     * The empty ClippingPathModel used when the scrap has none counts as no clipping path.
     */
    val hasClippingPath: Boolean get() = !clippingPathSubject.value!!.isEmpty()

    private val stencilSubject = BehaviorRelay.createDefault(Opt(scrap.stencil))
    val stencilSubjectValue: BehaviorRelay<Opt<CBStencil>> get() = stencilSubject
    /**
     * An Opt that wraps null means there is no stencil.
     */
    val hasStencil get() = stencilSubject.value!!.value != null

    private val cropSubject = BehaviorRelay.createDefault(Opt(scrap.crop))
    val cropSubjectValue: BehaviorRelay<Opt<CBCrop>> get() = cropSubject
    val hasCrop get() = cropSubject.value!!.value != null

    /**
     * True when any one of the four is present; createRenderSingle copies this into busySubject.
     */
    val hasContent get() = hasClippingPath || hasMask || hasStencil || hasCrop

    private val childScrapsSubject = BehaviorRelay.createDefault<Opt<List<ImageEffect>>>(Opt(scrap.effects))
    val childScrapsSubjectValue: BehaviorRelay<Opt<List<ImageEffect>>> get() = childScrapsSubject

    /**
     * A missing mask URL is stored as empty text, and hasMask treats that as no mask.
     */
    private val maskSubject = BehaviorRelay.createDefault<String>(scrap.maskUrl ?: "")
    val maskSubjectValue: BehaviorRelay<String> get() = maskSubject
    val hasMask get() = maskSubject.value!!.isNotEmpty()

    private val placeholderSubjectRelay = BehaviorRelay.createDefault(scrap.isPlaceholder)
    /**
     * Exposes the relay that holds the scrap's placeholder flag; readyObservable reads this same
     * value as its enabled input.
     */
    val enabledSubjectValue get() = placeholderSubjectRelay

    override val state: ValueSubject<WidgetState> = ValueSubject(WidgetState.NONE)

    /**
     * Starts false and changes only through setProcessing; readyObservable reads it.
     */
    private val processingSubject = BehaviorRelay.createDefault(false)

    // Ready when enabled, not processing and the index is -1
    val readyObservable: Observable<Boolean> =
        Observables.combineLatest(placeholderSubjectRelay, processingSubject, scrapIndexSubject.asObservable()) { enabled, processing, index ->
            enabled && !processing && index == -1
        }

    /**
     * Starts at 0. Each new width triggers a new size resolution and adds width divided by model
     * scale on every side, so width 4 at scale 2 adds 4 to both width and height.
     */
    val borderWidthSubjectValue = BehaviorRelay.createDefault(0)

    val sceneSubjectValue = scrap.borderSubject

    /* ----------------------- Public Methods & Properties ----------------------- */

    fun setRedrawNeeded(needed: Boolean) {
        redrawNeeded = needed
    }

    fun getRedrawNeeded(): Boolean {
        return redrawNeeded
    }

    fun getAnalysisResult(): ImageRoiMetadata? {
        return analysisResult
    }

    fun setAnalysisResult(result: ImageRoiMetadata?) {
        analysisResult = result

    }

    fun setProcessing(processing: Boolean) {
        processingSubject.accept(processing)
    }

    /**
     * The default filter returns false for every point, so it rejects no hit; a filter that
     * returns true for a normalized point rejects the hit there.
     */
    var hitFilter: ((NormalizedPoint) -> Boolean) = AcceptNoneFilter

    fun getFaceRect(): CBRectF? = faceRect

    fun setFaceRect(face: CBRectF?) {
        this.faceRect = face
    }

    /* ----------------------- ScrapWidget Methods, Properties and Obs ----------------------- */

    private var busySubject = ValueSubject(false)

    override val isSelected: Boolean get() = scrap.isRemovable

    /**
     * The rect's size is used as the render size, so hits only register after start has published
     * a rect.
     */
    override fun containsPoint(x: Float, y: Float): Boolean {
        return rectObservable.value?.let {
            isPointInside(x, y, it.size)
        } ?: false
    }

    /**
     * True only when the scrap is none of these: background, sticker or frozen.
     */
    override fun isLocked(): Boolean =
        !scrap.isBackground && !scrap.isSticker && !scrap.isFrozen

    // region Internal behavior

    override fun start() {
        super.start()
        val sizeChanged = PublishRelay.create<Unit>()
        // The default value makes merge emit at once on subscription, so the first size is
        // resolved at start without waiting for a change.
        val contentChanged = BehaviorRelay.createDefault(Unit)
        scrap.imageSubject.subscribeValue {
            typeSubject.accept(it)
        }.addTo(disposables)

        // distinctUntilChanged drops repeated equal sizes, so only a real size change triggers a
        // new resolution.
        scrap.sizeSubject.asObservable().distinctUntilChanged().subscribe {
            sizeChanged.accept(Unit)
        }.addTo(disposables)

        // Each content update is stored locally before contentChanged fires, so createRenderSingle
        // reads the new value.
        scrap.clippingPathSubject.subscribeValue {
            clippingPathSubject.accept(it)
            contentChanged.accept(Unit)
        }.addTo(disposables)

        scrap.maskSubject.subscribeValue {
            // A null source URL becomes empty text, which hasMask reads as no mask.
            maskSubject.accept(it.sourceUrl ?: "")
            contentChanged.accept(Unit)
        }.addTo(disposables)

        scrap.stencilSubject.subscribeValue {
            stencilSubject.accept(it)
            contentChanged.accept(Unit)
        }.addTo(disposables)

        scrap.cropSubject.subscribeValue {
            cropSubject.accept(it)
            contentChanged.accept(Unit)
        }.addTo(disposables)

        // Effects only update the child-scrap relay and do not trigger a new size resolution.
        scrap.effectsSubject.subscribeValue {
            childScrapsSubject.accept(Opt(it.value))
        }.addTo(disposables)

        scrap.placeholderSubject.subscribeValue {
            placeholderSubjectRelay.accept(it)
        }.addTo(disposables)

        // switchMapSingle drops a resolution still in flight when a new trigger arrives, so only
        // the latest content's size reaches rect. At start, contentChanged and the border relay
        // both emit at once, and the first resolution is superseded.
        val sizeSingle: Observable<CBSizeF> =
            Observable.merge(contentChanged, sizeChanged, borderWidthSubjectValue)
                .switchMapSingle { createRenderSingle() }

        val rect = sizeSingle.map {
            val borderWidth = borderWidthSubjectValue.value!!
            // Dividing by the model scale converts the border into unscaled scrap units.
            val currentModelScale = positioningRelay.value!!.scale
            val delta = borderWidth.toFloat() / currentModelScale
            CBRectF(
                CBPointF(0f, 0f),
                it.width + delta * 2,
                it.height + delta * 2,
            )
        }

        // The merge, switchMapSingle and map chain runs only through this subscription, which is
        // added to disposables.
        rect.subscribe {

            val rect = CBRectF(
                CBPointF(0f, 0f),
                it.width,
                it.height,
            )
            rectObservable.accept(rect)
        }.addTo(disposables)
    }

    /**
     * Resolves the render size from the first applicable content: stencil, clipping path, mask or crop.
     */
    private fun createRenderSingle(): Single<CBSizeF> {
        // Busy is set whenever a size resolution starts while any content is present.
        busySubject.value = hasContent
        val original = CBSize(scrap.width, scrap.height)
        // Only the first match is used: stencil, then clipping path, then mask, then crop. A scrap
        // with both a mask and a crop is sized by its mask alone. With none of these, the scrap's
        // own width and height are returned as floats.
        val single = when {
            hasStencil -> scrapHelper.resolveSizeForStencil(original, stencilSubject.value!!.value!!)
            hasClippingPath -> scrapHelper.resolveSizeForClippingPath(
                original,
                clippingPathSubject.value!!,
            )
            hasMask -> scrapHelper.resolveSizeForMask(
                original,
                scrap.imageUrl!!,
                maskSubject.value!!,
            )
            hasCrop -> scrapHelper.resolveSizeForCrop(original, cropSubject.value!!.value!!)
            else -> Single.just(CBSizeF(original.width.toFloat(), original.height.toFloat()))
        }

        return single
    }

    /**
     * Created without a default value, so it holds nothing until the first resolved size arrives.
     */
    val rectObservable: BehaviorRelay<CBRectF> = BehaviorRelay.create()

    // endregion Internal behavior

    private object AcceptNoneFilter : (NormalizedPoint) -> Boolean {
        override fun invoke(point: NormalizedPoint): Boolean {
            return false
        }
    }

    /**
     * Example: a scrap-local point (300, 300), a positioning point (300, 300), a render size of
     * 200x100 and scale 0.5 give a top-left of (250, 275). That gives local (50, 25) and
     * normalized (0.5, 0.5).
     */
    private fun isPointInside(x: Float, y: Float, renderSize: CBSizeF): Boolean {
        val scrapLocalPoint = ScrapCoordinateMapper.toScrapLocal(positioning, CBPointF(x, y))

        // note: the scrap position is its center, so shift by half the scaled size to get the top-left
        val topLeft = positioning.point - CBPointF(renderSize.width / 2f, renderSize.height / 2f) * positioning.scale
        val (localX, localY) = scrapLocalPoint - topLeft

        // get [0,1] x,y which top-left is (0,0) and bottom-right is (1,1)
        val normalizedX = localX / (renderSize.width * positioning.scale)
        val normalizedY = localY / (renderSize.height * positioning.scale)

        // A point counts as inside when the base containsPoint agrees and both coordinates fall in
        // 0 to 1 with the ends included. The filter must also not reject the point.
        return super.containsPoint(x, y)
                && normalizedX in 0.0f..1.0f
                && normalizedY in 0.0f..1.0f
                && !hitFilter(NormalizedPoint(normalizedX, normalizedY))
    }

    // endregion
}
