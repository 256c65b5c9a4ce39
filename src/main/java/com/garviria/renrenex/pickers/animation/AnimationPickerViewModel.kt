/*
 * Holds the animation picker's state as Rx subjects that the picker view reads and writes. start
 * derives optionsSubject from each value of hasTemplateSubject, so no options appear until start
 * has run and a template flag has arrived. stop completes stopSubject to end that subscription.
 * This class does not itself read the selection, theme or action subjects.
 */
package com.garviria.renrenex.pickers.animation

import animation.preset.PresetAnimation
import app.animation.PageAnimationModel
import com.garviria.renrenex.editor.protocol.EditorMessage
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.subscribeUntil
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

class AnimationPickerViewModel : EditorMessage {

    companion object {
        private const val TAG = "AnimationPicker"
    }

    private val stopSubject = CompletableSubject.create()

    val actionSubject = PublishSubject.create<Any>()
    /**
     * Replays its latest Opt to new subscribers; an empty Opt means nothing is selected.
     */
    val selectedAnimationSubject = BehaviorSubject.create<Opt<PresetAnimation>>()
    val hasTemplateSubject = BehaviorSubject.create<Boolean>()
    val selectedThemeSubject = BehaviorSubject.create<Opt<PageAnimationModel>>()

    val optionsSubject = BehaviorSubject.create<List<PresetAnimation>>()

    override fun start() {
        // Each template flag rebuilds the whole list from PresetAnimation.values(), keeping declaration
        // order.
        hasTemplateSubject
            .subscribeUntil(stopSubject) { hasTemplate: Boolean ->
                // without a template, the suggested animation option is not offered
                val options = PresetAnimation.values().toMutableList()
                if (!hasTemplate) options.remove(PresetAnimation.Suggested)
                // Because optionsSubject is a BehaviorSubject, a view that subscribes later still
                // receives the most recent list.
                optionsSubject.onNext(options)
                logDebugWithTag("has template option: $hasTemplate", TAG)
            }
    }

    override fun stop() {
        // Ends the hasTemplateSubject subscription made in start.
        stopSubject.onComplete()
    }
}
