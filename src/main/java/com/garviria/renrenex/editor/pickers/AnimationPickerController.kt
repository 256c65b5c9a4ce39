/*
 * Connects an animation picker to the collage editor widget and turns the final pick into an
 * undoable-style command. On start it registers itself as a manipulator and seeds the picker
 * subjects from the collage's current and default page animations. Two streams follow: preset
 * picks are mapped into selectedThemeSubject, and each theme value is previewed on the collage
 * provider. A confirm, dismiss or redo signal, or any picker action, calls stop, which applies the
 * change if the theme differs from the initial one, then clears previews and unregisters. All
 * subscriptions end on stopSignal.
 */
package com.garviria.renrenex.editor.pickers

import app.animation.PageAnimationModel
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.commands.CollageApplyPageAnimationCommand
import com.garviria.renrenex.editor.protocol.StateProvider
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.pickers.animation.AnimationPickerViewModel
import com.garviria.renrenex.pickers.animation.util.identifierForEvent
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeIoObservable
import com.garviria.util.rxutil.observeIoObserveMain
import com.garviria.util.rxutil.subscribeUntil
import domain.event.DomainEvent
import io.reactivex.Observable
import animation.preset.PresetAnimation
import animation.preset.toPageAnimation

class AnimationPickerController(
    private val drasaLorWidget: DrasaLorWidget,
    private val animationPickerWidget: AnimationPickerViewModel,
    pickerContainer: StateProvider,
    private val eventSender: AnalyticsEvents
) : PickerPresenter(pickerContainer, animationPickerWidget) {

    /**
     * The page animation the collage had when the picker opened; applyAnimationChange compares the
     * final theme against it.
     */
    private var initialAnimation: PageAnimationModel? = null

    // region ### picker start, stop ###
    override fun start() {
        // When the manipulator is not newly added, start does nothing more, so no second set of
        // subscriptions is wired.
        if (!drasaLorWidget.addManipulatorIfAbsent(this)) return
        initializePicker()
        applyTopLayerGestures(drasaLorWidget)
        resetWidgetSelection(drasaLorWidget)

        observePresetPicks()
        observeSelectedAnimation()

        observeStopEvents()
    }

    private fun initializePicker() {
        val collage = drasaLorWidget.collage
        val initialPageAnimation = collage.pageAnimation
        val defaultPageAnimation = collage.animation

        initialAnimation = initialPageAnimation

        animationPickerWidget.start()
        animationPickerWidget.selectedThemeSubject
            .onNext(Opt(drasaLorWidget.collage.pageAnimation))

        // True only when a default animation exists and its identifier is either Suggested's or
        // matches no preset, e.g. a default whose identifier equals some other preset's gives
        // false.
        animationPickerWidget.hasTemplateSubject.onNext(
            defaultPageAnimation != null &&
            !(defaultPageAnimation.identifier != PresetAnimation.Suggested.identifier &&
                PresetAnimation.values().any { it.identifier == defaultPageAnimation.identifier })
        )

        // A current animation maps to the preset with its identifier, else to Suggested if it
        // equals the collage default, else to null; no current animation maps to None.
        val initialPreset = if (initialPageAnimation != null) {
            PresetAnimation.values().firstOrNull { it.identifier == initialPageAnimation.identifier }
                ?: if (initialPageAnimation == defaultPageAnimation) PresetAnimation.Suggested else null
        } else {
            PresetAnimation.None
        }

        animationPickerWidget.selectedAnimationSubject.onNext(Opt(initialPreset))
        logDebugWithTag("initial preset: $initialPreset", "AnimationPicker")
    }

    private fun observeStopEvents() {
        // Only these three signal types end the picker; other signals pass through without effect.
        val signalEvents = drasaLorWidget.signalSubject
            .filter { it is DomainEvent.Confirmed || it is DomainEvent.Dismissed || it is DomainEvent.Redo }

        // stop the picker, which applies the current animation pick
        Observable.merge(
            signalEvents,
            animationPickerWidget.actionSubject
        ).subscribeUntil(stopSignal) { stop() }
    }

    override fun stop() {
        applyAnimationChange()
        animationPickerWidget.stop()
        resetDrasaLor()
        super.stop()
        drasaLorWidget.removeManipulator(this)
    }

    // endregion

    // region ### collage operation ###
    private fun applyAnimationChange() {
        val drasaLor = drasaLorWidget
        val animation = animationPickerWidget.selectedThemeSubject.value?.valueOrNull

        // An unchanged pick, including null to null, creates no command and sends no analytics
        // event.
        if (animation == initialAnimation) return

        val command = CollageApplyPageAnimationCommand(
            initialAnimation,
            drasaLor.collage.animation,
            animation,
            drasaLor.collage.animation
        )

        // doo applies the change to the collage model itself before the command is handed to
        // applyCommand.
        command.doo(drasaLor.collage)

        applyCommand(command)

        eventSender.applyAnimation(animation.identifierForEvent())
    }

    private fun resetDrasaLor() {
        // Runs after applyAnimationChange, so the previews are dropped only once the chosen
        // animation is on the collage model.
        drasaLorWidget.collageProvider.clearAnimations()
    }

    // endregion

    // region ### observing ###
    private fun observePresetPicks() = animationPickerWidget.selectedAnimationSubject
        .observeIoObserveMain()
        .subscribeUntil(stopSignal) {
            logDebugWithTag("picked preset: ${it.valueOrNull}", "AnimationPicker")

            // An empty Opt, such as the null initial preset for an unrecognized animation, leaves
            // the seeded theme as it is.
            val preset = it.valueOrNull ?: return@subscribeUntil
            // None means no animation, Suggested reuses the collage's default animation, and every
            // other preset is converted to its own page animation.
            val pageAnimation = when (preset) {
                PresetAnimation.None -> null
                PresetAnimation.Suggested -> drasaLorWidget.collage.animation
                else -> preset.toPageAnimation()
            }
            animationPickerWidget.selectedThemeSubject.onNext(Opt(pageAnimation))
        }

    /**
     * Every theme change is previewed at once; resetDrasaLor clears these previews on stop.
     */
    private fun observeSelectedAnimation() = animationPickerWidget
        .selectedThemeSubject
        .observeIoObservable()
        .subscribeUntil(stopSignal) { animation ->
            drasaLorWidget.collageProvider.applyPageAnimation(animation.valueOrNull)
        }

    // endregion

    companion object
}
