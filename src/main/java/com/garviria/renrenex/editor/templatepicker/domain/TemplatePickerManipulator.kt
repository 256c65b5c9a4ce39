/*
 * Replaces the editor's collage with a template picked in the picker and refills it with the
 * images that were on the canvas when the tool started. start() snapshots cloned scraps and
 * per-image analysis results, then subscribes to the picker's feed and popup streams. Each feed
 * item cancels any earlier apply job and launches a new one. The job runs the template's recipe
 * through a cutout processor when the recipe has instructions, or lays out the snapshot scraps
 * using the stored analysis otherwise. It then diffs the old and new collage into one command and
 * merges it into the pending commands. stop() cancels the scope and completes stopSignal, which
 * ends both subscriptions.
 */
package com.garviria.renrenex.editor.templatepicker.domain

import app.anchor.ScrapCloner
import app.session.EditorSession
import app.util.launchWithStrategy
import collage.cutout.CutoutProcessor
import collage.cutout.CutoutProcessorFactory
import collage2.CollageIdFormatter
import com.garviria.renrenex.content.template.domain.AccessTier
import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.pickers.external.ExternalPickerPresenter
import com.garviria.renrenex.editor.protocol.CommandTool
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.util.applyImageAnalysis
import com.garviria.renrenex.editor.util.buildAddScrapsCommand
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.image.elrodor.util.ImageFileHelper
import com.garviria.renrenex.imageanalyzer.ImageRoiMetadata
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.collage.FittedCollage
import com.garviria.renrenex.model.collage.scrap.BaseScrapModel
import com.garviria.renrenex.model.recipe.DisableEntryPoint
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.checkTag
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logError
import com.garviria.util.rxutil.subscribeUntil
import com.garviria.util.rxutil.toSignal
import io.reactivex.Observable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import template.select.TemplateCollageItem
import template.select.TemplateSelection
import com.garviria.renrenex.editor.widget.DrasaLorWidget.OverlayKind

class TemplatePickerManipulator(
    private val drasaLorWidget: DrasaLorWidget,
    private val pickerContainer: StateProvider,
    val templatePickerWidget: TemplatePickerStatePresenter,
    private val imageFileHelper: ImageFileHelper,
) : CommandTool() {

    /**
     * Resolved once from ServiceLocator; executeRecipeIfAny creates a fresh processor from it for
     * every recipe run.
     */
    private val recipeExecutor: CutoutProcessorFactory = ServiceLocator.get()

    /**
     * Holds the apply in flight so a newer pick can cancel it, leaving only the latest template on
     * the canvas.
     */
    private var applyJob: Job? = null

    /**
     * Filled once in start(); every apply reuses these clones, so picking several templates in a
     * row fills each one from the same images rather than from the previous template.
     */
    private var currentScraps: List<BaseScrapModel> = emptyList()

    /**
     * Keyed by scrap id; only image scrap widgets that returned an analysis result get an entry.
     */
    private var analyzedImages: Map<String, ImageRoiMetadata> = emptyMap()

    /**
     * The supervisor job keeps one failed apply from cancelling the scope for later picks.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private fun subscribeEvents() {
        templatePickerWidget.mergedFeedEvents.subscribeUntil(stopSignal) { item ->
            applyTemplateCollage(item)
        }

        templatePickerWidget.mergedEvents.subscribeUntil(stopSignal) { showVipPopupEvent ->
            showExternalPicker(showVipPopupEvent)
        }
    }

    private fun recordTemplateSelection(templateCollageItem: TemplateCollageItem) {
        val collage = templateCollageItem.collage
        // Only fitted collages carry a recipe; any other collage leaves the session values as they
        // were, and a missing recipe stores an empty name.
        if (collage !is FittedCollage) return

        val recipeName = collage.recipe?.name ?: ""
        EditorSession.getInstance().recipeName = recipeName
        EditorSession.getInstance().templateId = templateCollageItem.selection.templateId
    }

    private fun applyTemplateCollage(item: TemplateCollageItem) {
        applyJob?.cancel()

        // Captured before launch, so the diff is taken against the collage on screen at the moment
        // of the pick.
        val oldCollage = drasaLorWidget.collage
        val emptyCollage = item.collage

        applyJob = scope.launchWithStrategy {
            executeRecipeIfAny(emptyCollage, currentScraps, item.selection)

            // Replace the current collage with the prepared template
            val command = diffCollages(oldCollage, emptyCollage.copy(), true, true)
            command.doo(oldCollage)
            commands.update { current -> current.merge(command) }

            drasaLorWidget.title = null

            recordTemplateSelection(item)

            // Reached only when the job runs to the end; a cancelled job keeps its reference until
            // the next pick overwrites it.
            applyJob = null
        }
    }

    private suspend fun executeRecipeIfAny(
        collage: Collage,
        existingScraps: List<BaseScrapModel>,
        selection: TemplateSelection,
    ) {
        if (collage !is FittedCollage) return
        val recipe = collage.recipe
        val recipeName = recipe?.name ?: ""
        logTemplateTap(collage, selection, recipeName)

        // True for a null recipe and for null or empty instructions, so a recipe with zero
        // instructions also takes this path and no processor is created.
        if (recipe?.instructions.isNullOrEmpty()) {
            collage.applyImageAnalysis(
                scraps = ScrapCloner.cloneScraps(existingScraps),
                roiMap = analyzedImages,
            )
            return
        }

        // Both values are non-null here, because the check above returns otherwise.
        logDebug(TAG, "recipe instructions to execute: ${recipe!!.instructions!!.map { it::class.simpleName }}")

        // Named from the id of the collage currently on screen, not from the template being
        // applied.
        val relativePath = recipePath
        val absoluteResourceSavingPath =
            imageFileHelper.getFolder(relativePath).absolutePath
        val timeouts = AppEnvironment.TimeoutDurations
        val processor = recipeExecutor.create(
            config = CutoutProcessor.Config(
                entry = DisableEntryPoint.EditorTemplatePicker,
                absoluteResourceSavingPath = absoluteResourceSavingPath,
                imageBackupRelativePath = relativePath,
                mainCutoutTimeout = timeouts.promptDelay,
                fallbackCutoutTimeout = timeouts.loadTimeout,
                addAllRemainingResources = true,
            ),
            coroutineScope = scope,
            pickPhotos = null,
            logger = TAG,
            longProcessingListener = null,
        )

        ScrapCloner.cloneScrapsNormalized(existingScraps).forEach { processor.removeScrap(it) }

        val hasInteractiveInstruction = recipe!!.instructions!!.any { it.isInteractive }
        // The dialog overlay is shown only for recipes that contain an interactive step, and the
        // finally block hides it again on every exit, cancellation included.
        if (hasInteractiveInstruction) {
            drasaLorWidget.activeDialog.accept(OverlayKind.Dialog)
        }
        try {
            processor.process(collage, recipe, timeouts.loadTimeout)
                .collageCommand
                ?.doo(collage)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logError(TAG, "failed to execute recipe", t = e)
            collage.buildAddScrapsCommand(
                ScrapCloner.cloneScraps(existingScraps),
                analyzedImages,
            ).doo(collage)
        } finally {
            if (hasInteractiveInstruction) {
                drasaLorWidget.activeDialog.accept(OverlayKind.None)
            }
        }
    }

    private val recipePath: String
        get() = CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)

    private fun logTemplateTap(
        collage: Collage,
        selection: TemplateSelection,
        recipeName: String
    ) {
        val clickEvent = selection.clickEvent
        // Anything other than an explicit true, including a null clickEvent, is logged as FREE.
        val trial = if (clickEvent?.isVipTemplate == true) AccessTier.VIP else AccessTier.FREE
        val hasAnimationAsString = collage.isAnimationUsed.toString()

        drasaLorWidget.eventSender.previewTemplateThumbnail(
            gesture = "tap",
            type = trial.name,
            from = "template picker",
            collage_id = selection.templateId,
            template_category = clickEvent?.categoryName ?: "",
            is_animated = hasAnimationAsString,
            recipe = recipeName
        )
    }

    private fun showExternalPicker(msg: ShowVipPopupEvent) {
        ExternalPickerPresenter(
            drasaLorWidget,
            msg.from,
            msg.bundleId
        ).start()
    }

    override fun onActivate() {
        pickerContainer.state.remove(templatePickerWidget)
    }

    /**
     * The tool reports itself as blocking for as long as the picker is in search mode.
     */
    override fun isBlocking(): Boolean = templatePickerWidget.isSearchMode()

    override fun onDeactivate() {
        pickerContainer.state.add(templatePickerWidget)
    }

    override fun start() {
        logDebug(TAG, "start")
        subscribeEvents()
        templatePickerWidget.start()
        val newAnalyzedImages = mutableMapOf<String, ImageRoiMetadata>()
        val clonedScraps = mutableListOf<BaseScrapModel>()
        // Every scrap is cloned, but only image scraps contribute analysis; later canvas edits are
        // not seen until start() runs again.
        drasaLorWidget.collageProvider.scrapWidgets.forEach { scrapWidget ->
            when (scrapWidget) {
                is ImageScrapWidget ->
                    scrapWidget.getAnalysisResult()?.let { result ->
                        newAnalyzedImages[scrapWidget.scrapId] = result
                    }
            }
            val clonedScrap = ScrapCloner.cloneScrap(scrapWidget.scrap)
            clonedScraps.add(clonedScrap)
        }
        currentScraps = clonedScraps
        analyzedImages = newAnalyzedImages
    }

    override fun stop() {
        scope.cancel()
        templatePickerWidget.stop()
        pickerContainer.state.remove(templatePickerWidget)
        stopSignal.onComplete()
    }

    /**
     * Emits once per feed event on the same stream that triggers applyTemplateCollage, so it fires
     * when a pick arrives, not when the apply finishes.
     */
    val templateChangeSignal: Observable<Unit>
        get() = templatePickerWidget.mergedFeedEvents.toSignal()

    companion object {
        private val TAG = checkTag("TemplatePicker")
    }
}
