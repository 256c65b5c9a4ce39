/*
 * Applies a collage made by the chosen generator to the editor's collage widget. start subscribes
 * to the picker widget's selections until stopSignal fires. For each selection, a collage is first
 * drawn from a per-generator cache, and only when that yields null does it ask the generator for
 * layout options and cache the resulting collages. A chosen collage is diffed against the current
 * one, applied at once, and merged into the command held by commands. stop completes the stop
 * signal, ending the selection and generation subscriptions.
 */
package com.garviria.renrenex.editor.layoutpicker.strategypicker.generator

import app.util.removeRandom
import collage2.CollageIdFormatter
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageOptionSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.ColorPaletteSource
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.analyzer.AnalyzedMetadataProvider
import com.garviria.renrenex.editor.manipulator.diffCollages
import com.garviria.renrenex.editor.pickers.PickerPresenter
import com.garviria.renrenex.editor.protocol.CollageCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.model.collage.Collage
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import com.garviria.util.rxutil.subscribeUntil

class GeneratorPickerManipulator(
    private val drasaLorWidget: DrasaLorWidget,
    pickerContainer: StateProvider,
    val generatorPickerWidget: GeneratorPickerWidget
) : PickerPresenter(pickerContainer, generatorPickerWidget) {

    /**
     * Maps each generator to the collages it produced; findCachedCollage draws from these with
     * removeRandom, and generateCollages replaces a generator's entry.
     */
    private val generatorCache = mutableMapOf<CollageOptionSource, MutableList<Collage>>()

    override fun start() {
        // The subscription is made before the widget starts, so no selection emitted afterwards is
        // missed.
        observeGenerators()
        generatorPickerWidget.start()
    }

    override fun stop() {
        super.stop()
        stopSignal().onComplete()
    }

    private fun observeGenerators() {
        generatorPickerWidget.generatorObservable
            .subscribeUntil(stopSignal()) { generator -> selectGenerator(generator.generator) }
    }

    private fun applyCollage(collage: Collage) {
        // The command is built from the widget's live collage, then run on that same instance.
        val currentCollage = drasaLorWidget.collage
        val collageCommand = diffCollages(
            currentCollage,
            collage.copy(),
            true
        )
        collageCommand.doo(currentCollage)
        // Merges this command into the currently held one, so history sees a single combined
        // command.
        commands.update(ApplyCommandFunction(collageCommand))
    }

    private fun selectGenerator(generator: CollageOptionSource) {
        val cachedCollage = findCachedCollage(generator)
        if (cachedCollage != null) {
            applyCollage(cachedCollage)
        } else {
            generateCollages(generator)
        }
    }

    private fun generateCollages(generator: CollageOptionSource) {
        val collageConfig = CollageConfig.create(
            drasaLorWidget,
            true
        )
        // The metadata provider is looked up by the formatted id of the collage being edited.
        val collageId = CollageIdFormatter.formatCollageId(drasaLorWidget.collage.id)
        val bitmapAnalyzer = ServiceLocator.get(AnalyzedMetadataProvider::class.java, collageId)
        // stopSignal is also handed to the generator, so generation is tied to the presenter's
        // lifetime.
        generator.getCollageOptions(ColorPaletteSource(collageConfig, bitmapAnalyzer), stopSignal())
            .subscribeIoObserveMainSingle()
            .map(OptionsToCollages)
            .map(CopyCollages)
            .subscribeUntil(stopSignal()) {
                // Stored before a collage is drawn from the same list, so the cache and the draw
                // share one list.
                generatorCache[generator] = it
                val collage = it.removeRandom()
                // An empty option list yields null; the user then sees a toast through the
                // widget's error stream.
                if (collage == null) {
                    logDebugWithTag(
                        "No collage is generated: " + generator.javaClass.simpleName,
                        TAG
                    )
                    generatorPickerWidget.postError("No collage is generated")
                } else {
                    applyCollage(collage)
                }
            }
    }

    private fun findCachedCollage(generator: CollageOptionSource): Collage? {
        val collages = generatorCache[generator]
        // A generator with no entry gives a null list; the null result sends the caller to
        // generate.
        return collages.removeRandom()
    }

    /**
     * Folds a new command into the held one: commands.update passes the current command, which
     * returns current.merge(command).
     */
    private class ApplyCommandFunction(private val command: CollageCommand) :
        (CollageCommand) -> CollageCommand {
        override fun invoke(currentCommand: CollageCommand): CollageCommand {
            return currentCommand.merge(command)
        }
    }

    private object OptionsToCollages : (List<LayoutOption>) -> List<Collage> {
        override fun invoke(layoutOptions: List<LayoutOption>): List<Collage> {
            return layoutOptions.map { it.collage }
        }
    }

    private object CopyCollages : (List<Collage>) -> MutableList<Collage> {
        /**
         * A mutable copy, so the cache entry can have collages drawn from it.
         */
        override fun invoke(it: List<Collage>): MutableList<Collage> {
            return it.toMutableList()
        }
    }

    companion object {
        private const val TAG = "GeneratorPickerManipulator"
    }
}
