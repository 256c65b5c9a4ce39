/*
 * Builds and sends share-menu analytics events for a collage project. recordShareContext gathers
 * ten strings about the project into lastShareOptions, and sendPendingLog later posts them as one
 * postedOrSavedCollage event. shareWithAnalytics logs a shareMenuOptions event with a label chosen
 * per sharer type. It also sends the pending log for sharers that requiresSave accepts, while
 * onShareCompleted sends it for the rest. recordShareContext must therefore run before a share, or
 * the posted event carries the earlier project's values or nothing at all.
 */
package com.garviria.renrenex.sharemenu

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.CanvasSize
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.CollageGroup
import com.garviria.renrenex.pickers.animation.util.getLongestMediaDuration
import com.garviria.renrenex.pickers.animation.util.identifierForEvent
import com.garviria.renrenex.sharemenu.core.DirectShareAction
import com.garviria.renrenex.sharemenu.core.FacebookSharer
import com.garviria.renrenex.sharemenu.core.FileShareAction
import com.garviria.renrenex.sharemenu.core.GmailSharer
import com.garviria.renrenex.sharemenu.core.InstagramSharer
import com.garviria.renrenex.sharemenu.core.MessengerSharer
import com.garviria.renrenex.sharemenu.core.RenreNexShareAction
import com.garviria.renrenex.sharemenu.core.PrintShareAction
import com.garviria.renrenex.sharemenu.core.Sharer
import com.garviria.renrenex.sharemenu.core.WhatsAppSharer
import com.garviria.renrenex.util.Analytics
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.subscribeIoCompletable
import io.reactivex.Completable
import app.editor.PageType
import app.session.EditorSession

object ShareMenuAnalytics {
    /**
     * Resolved through ServiceLocator once, when this object is first initialized, and shared by
     * every method below.
     */
    private val analytics = ServiceLocator.get<AnalyticsEvents>()

    /**
     * Holds the ten values in the order written by recordShareContext and read by sendPendingLog.
     * It stays empty until the first recordShareContext call. It is never cleared after sending,
     * so a repeated sendPendingLog posts the same values again.
     */
    private var lastShareOptions: Array<String> = emptyArray()

    /**
     * Splits sharers between the two paths for the pending log. Direct, RenreNex and Facebook
     * sharers give false, and every other sharer gives true. Both onShareCompleted and
     * shareWithAnalytics consult this, so any single share posts the log only once.
     */
    private fun requiresSave(sharer: Sharer): Boolean =
        when (sharer) {
            is DirectShareAction,
            is RenreNexShareAction,
            is FacebookSharer -> false

            else -> true
        }

    /**
     * Sends the pending share log for the sharers that `shareWithAnalytics` does not send it
     * for on its own.
     */
    fun onShareCompleted(sharer: Sharer) {
        // For sharers that need a save, shareWithAnalytics already sent the log, so nothing is
        // posted here.
        if (requiresSave(sharer)) return
        sendPendingLog()
        Analytics.logEvent(Analytics.AnalyticsEvent.ShareOrSave)
    }

    /**
     * Returns a [Completable] that logs the analytics events for sharing with [sharer].
     *
     * @param sharer The sharer to use for the share
     * @param collageProject The project to share
     * @param filteredCollage The collage that has the analytics info
     * @param collageFormat The format name of the collage's PageType
     * @param tap A string identify where the tap came from
     */
    fun shareWithAnalytics(
        sharer: Sharer,
        filteredCollage: Collage,
        collageProject: CollageGroup,
        collageFormat: String,
        tap: String
    ): Completable {

        // The work is wrapped in fromCallable, so none of it runs, and no event is sent, until the
        // returned Completable is subscribed.
        val action =
            Completable.fromCallable {
                val shareOption: String =
                    if (collageProject.isMultiple) {
                        // For multi-page projects, a CurrentPage setting is always reported as
                        // such, and file or direct sharers report their own option. Every other
                        // sharer reports "current page" whatever its setting. For example, a
                        // WhatsApp sharer set to any other option on a multi-page project still
                        // sends "current page".
                        when {
                            sharer.shareSettings.outputOption == ShareOption.CurrentPage ->
                                ShareOption.CurrentPage.typeName
                            sharer is FileShareAction || sharer is DirectShareAction ->
                                sharer.shareSettings.outputOption.typeName
                            else -> "current page"
                        }
                    } else {
                        sharer.shareSettings.outputOption.typeName
                    }
                // blockingGet holds the thread running the callable until the longest media
                // duration resolves. An error from it fails the Completable and reaches doOnError
                // below.
                val promptGifTimeInMs =
                    filteredCollage.getLongestMediaDuration(
                        ElroDor.newResourcerManager()
                    ).blockingGet()
                val duration =
                    promptGifTimeInMs.timeInSecondInt.toString()

                // This is the counterpart of onShareCompleted. Direct, RenreNex and Facebook
                // sharers send the pending log there, and all other sharers send it here, so each
                // share posts it through one path only.
                if (requiresSave(sharer)) {
                    sendPendingLog()
                    Analytics.logEvent(Analytics.AnalyticsEvent.ShareOrSave)
                }
                // Read from the EditorSession singleton at subscription time, not when
                // shareWithAnalytics is called.
                val animationTypeId = EditorSession.getInstance().recipeName

                // Direct shares use the tap argument as their source, and the other branches use
                // fixed labels. RenreNex and Print always send "image" instead of shareOption. A
                // sharer type missing from this list sends no shareMenuOptions event, although the
                // pending log above may still be sent.
                when (sharer) {
                    is DirectShareAction -> {
                        analytics.shareMenuOptions(
                            tap, collageFormat, shareOption,
                            duration, animationTypeId
                        )
                    }
                    is RenreNexShareAction -> {
                        analytics.shareMenuOptions(
                            "renrenex", collageFormat, "image",
                            duration, animationTypeId
                        )
                    }
                    is FacebookSharer -> {
                        analytics.shareMenuOptions(
                            "facebook", collageFormat, shareOption,
                            duration, animationTypeId
                        )
                    }
                    is InstagramSharer -> {
                        analytics.shareMenuOptions(
                            "share to instagram", collageFormat,
                            shareOption, duration, animationTypeId
                        )
                    }
                    is MessengerSharer -> {
                        analytics.shareMenuOptions(
                            "fb messenger", collageFormat,
                            shareOption, duration, animationTypeId
                        )
                    }
                    is FileShareAction -> {
                        analytics.shareMenuOptions(
                            "other", collageFormat, shareOption,
                            duration, animationTypeId
                        )
                    }
                    is PrintShareAction -> {
                        analytics.shareMenuOptions(
                            "print", collageFormat, "image",
                            duration, animationTypeId
                        )
                    }
                    is WhatsAppSharer -> {
                        analytics.shareMenuOptions(
                            "whatsapp", collageFormat, shareOption,
                            duration, animationTypeId
                        )
                    }
                    is GmailSharer -> {
                        analytics.shareMenuOptions(
                            "gmail", collageFormat, shareOption,
                            duration, animationTypeId
                        )
                    }
                }
            }

        // doOnError only records the throwable, and the error still reaches whoever subscribes.
        return action
            .subscribeIoCompletable()
            .doOnError { throwable ->
                recordException(throwable)
            }
    }

    /**
     * Send a completed share event to analytics by using data from the last recordShareContext()
     * call.
     */
    fun sendPendingLog() {
        // The size check guards the indexed reads below. Before recordShareContext has run, the
        // array is empty and nothing is posted.
        if (lastShareOptions.size == 10) {
            analytics.postedOrSavedCollage(
                lastShareOptions[0],
                lastShareOptions[1],
                lastShareOptions[2],
                lastShareOptions[3],
                lastShareOptions[4],
                lastShareOptions[5],
                lastShareOptions[6],
                lastShareOptions[7],
                lastShareOptions[8],
                lastShareOptions[9]
            )
        }
    }

    /**
     * Record share menu analytics using [from] as the source.
     */
    fun logSaveEvent(
        from: String,
        collageProject: CollageGroup,
        collageFormat: PageType
    ) {
        // Computed fresh from the project; this path neither reads nor changes lastShareOptions.
        val sizesLabel = getProjectSizeLabel(collageProject)
        val pageCount = collageProject.collages.size.toString()
        // Sent as the string "true" or "false".
        val isAnimated = collageProject.collages.any { it.isAnimationUsed }.toString()
        val isMultipleCanvasFully = hasAnyItemFlag(collageProject) {
            it.slideshowScraps.isNotEmpty()
        }
        analytics.showShareMenu(
            from,
            sizesLabel,
            pageCount,
            collageFormat.lowerName,
            isAnimated,
            EditorSession.getInstance().recipeName,
            isMultipleCanvasFully
        )
    }

    /**
     * Groups URI schemes into three source categories. For example, a FILE or CONTENT scheme gives
     * "library".
     */
    fun getBackgroundSourceType(backgroundUrl: String): String {
        return when (UriScheme.schemeOf(backgroundUrl)) {
            UriScheme.ASSETS, UriScheme.BUNDLE -> "bundle"
            UriScheme.HTTP, UriScheme.HTTPS -> "web"
            UriScheme.FILE, UriScheme.CONTENT, UriScheme.GOOGLE -> "library"
            // The scheme is not recognized.
            else -> "none"
        }
    }

    fun getCanvasSizeKey(collage: Collage): String {
        val tag = collage.getTag("canvasSize")
        // A "canvasSize" tag with a non-null key takes precedence. Otherwise the label comes from
        // matching the collage size to a CanvasSize.
        tag?.key?.let { return it }

        return CanvasSize.forSize(collage.size)
            .label
    }

    /**
     * Compares aspect ratios, not exact sizes. For example, three pages where two share one ratio
     * and the third differs give a set of 2, which returns "different sizes". An empty list gives
     * "same sizes".
     */
    fun getSizesLabel(collages: List<Collage>): String {
        val aspectRatios =
            collages.map {
                CanvasSize.forSize(it.size)
                    .aspectRatio
            }
                .toSet()

        return if (aspectRatios.size > 1) "different sizes" else "same sizes"
    }

    fun getLayoutType(collage: Collage): String = when {
        collage.isTemplate -> "template"
        collage.isFreeform -> "grid"
        else -> "freeform"
    }

    fun recordShareContext(collageProject: CollageGroup, collageFormat: String) {
        // Indexing throws on a project with no collages, so at least one page is required.
        val firstCollage = collageProject.collages[0]

        val isMulti = collageProject.isMultiple

        val layoutType = when {
            // This is the string "null", not a Kotlin null, so every slot of lastShareOptions
            // stays a String.
            isMulti -> "null"
            else -> getLayoutType(firstCollage)
        }
        // Counts are summed over all pages, even for a single-page project.
        val shape = sumCounts(collageProject, CollageShapeCountFunction)
        val text = sumCounts(collageProject, CollageTextCountFunction)
        val layer = sumCounts(collageProject, CollageLayerCountFunction)
        val item = sumCounts(collageProject, CollageItemCountFunction)
        val sticker = sumCounts(collageProject, CollageStickerCountFunction)
        val sizesLabel = getProjectSizeLabel(collageProject)

        val backgroundSourceType = if (!isMulti) {
            getBackgroundSourceType(firstCollage.background.url)
        } else "null"

        // For multi-page projects this reports whether any page uses animation, as "true" or
        // "false". For a single page it reports that page's animation identifier.
        val itemFlag = if (isMulti) {
            hasAnyItemFlag(collageProject) {
                it.isAnimationUsed
            }
        } else {
            firstCollage.pageAnimation.identifierForEvent()
        }

        val animationUsed = firstCollage.isAnimationUsed

        // The order must match the positional arguments sendPendingLog passes to
        // postedOrSavedCollage: index 0 is the layout type, index 1 the item count, and index 9
        // the text count. Each call replaces the whole previous context.
        lastShareOptions = arrayOf(
            layoutType, item, layer, shape,
            backgroundSourceType, sizesLabel,
            sticker, collageFormat, itemFlag,
            text
        )
    }

    /**
     * Multi-page projects get "same sizes" or "different sizes", while single-page projects get
     * the first page's canvas size key.
     */
    private fun getProjectSizeLabel(collageProject: CollageGroup): String =
        if (collageProject.isMultiple) {
            getSizesLabel(collageProject.collages)
        } else {
            getCanvasSizeKey(collageProject.collages[0])
        }

    /**
     * Returns "true" if op holds for at least one page, otherwise "false", including for an empty
     * project.
     */
    private fun hasAnyItemFlag(
        collageProject: CollageGroup,
        op: (Collage) -> Boolean
    ) =
        collageProject.collages.any { op(it) }.toString()

    /**
     * Each of these function objects counts one kind of content on a page, for use with sumCounts.
     */
    private object CollageTextCountFunction : (Collage) -> Int {
        override fun invoke(collage: Collage): Int = collage.textScraps.size
    }

    private object CollageLayerCountFunction : (Collage) -> Int {
        override fun invoke(collage: Collage): Int = collage.sketchScraps.size
    }

    private object CollageStickerCountFunction : (Collage) -> Int {
        override fun invoke(collage: Collage): Int = collage.stickerScraps.size
    }

    private object CollageShapeCountFunction : (Collage) -> Int {
        override fun invoke(collage: Collage): Int = collage.unflaggedScraps.size
    }

    private object CollageItemCountFunction : (Collage) -> Int {
        override fun invoke(collage: Collage): Int = collage.itemCount
    }


    /**
     * Adds the transformer's count for every page and returns the total as a string. For example,
     * pages with 3 and 2 text scraps give "5", and an empty project gives "0".
     */
    private fun sumCounts(
        collageProject: CollageGroup,
        transformer: (Collage) -> Int
    ): String {
        var sum = 0
        for (collage in collageProject.collages) {
            sum += transformer(collage)
        }

        return sum.toString()
    }
}
