package com.garviria.renrenex.editor.widget

import animation.Animation2
import animation.InstantAnimation
import app.json.JsonUnscriber
import collage.CollageScrap
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.menu.GalleryPhotoMenu
import com.garviria.renrenex.editor.menu.SketchEditAction
import com.garviria.renrenex.editor.menu.StickerPickerMenu
import com.garviria.renrenex.editor.pickers.external.ImageCutoutPicker
import com.garviria.renrenex.editor.pickers.external.InnerPickerActions
import com.garviria.renrenex.editor.pickers.external.PhotoEffectPicker
import com.garviria.renrenex.editor.pickers.external.TrimVideoPicker
import com.garviria.renrenex.editor.protocol.CommandController
import com.garviria.renrenex.editor.protocol.PropertyReader
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.util.rxutil.Opt
import io.reactivex.ObservableSource

class DrasaLorWidget(
        override val view: DrasaLorView,
        collage: MutableCollage,
        private val animationProvider: TransformingAnimationProvider
) : CollageWidget<DrasaLorView> {


    // #region Collage provider

    val collageProvider = CollageProvider(this, collage)

    // #endregion

    // #region Pin widget

    private val pinWidgetImpl: PinWidgetImpl =
            PinWidgetImpl(view.context, collage, animationProvider, collage)

    /**
     * Exposes the same instance as pinWidgetImpl, narrowed to the PinWidget interface.
     */
    val pinWidget: PinWidget = pinWidgetImpl

    // #endregion

    private class MenuActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        /**
         * The declared function type allows null, but this override always returns a non-null
         * controller.
         */
        override fun invoke(reader: PropertyReader): CommandController {
            return StickerPickerMenu.create(reader, editor)
        }
    }

    private class MenuActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Looks up the scribed entry under StickerPickerMenu's class name and builds it through
         * MenuActionLambda. The `as?` yields null instead of throwing when the result is not a
         * CommandController.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    StickerPickerMenu::class.java.name,
                    MenuActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class PickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        override fun invoke(reader: PropertyReader): CommandController {
            return TrimVideoPicker.create(
                    reader,
                    editor
            )
        }
    }

    private class PickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Same lookup pattern keyed by TrimVideoPicker's class name. A result of any other type
         * becomes null.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    TrimVideoPicker::class.java.name,
                    PickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class FramePickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        override fun invoke(reader: PropertyReader): CommandController {
            return PhotoEffectPicker.create(
                    reader,
                    editor
            )
        }
    }

    private class FramePickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by PhotoEffectPicker's class name. A result of any other type becomes null.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    PhotoEffectPicker::class.java.name,
                    FramePickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class ExternalPickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        override fun invoke(reader: PropertyReader): CommandController {
            return ImageCutoutPicker.create(
                    reader,
                    editor
            )
        }
    }

    private class ExternalPickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by ImageCutoutPicker's class name. A result of any other type becomes null.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    ImageCutoutPicker::class.java.name,
                    ExternalPickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private object NotCompletedFilter : (Opt<CollageScrap>) -> Boolean {

        /**
         * Passes only Opt values that hold a scrap. Empty ones are dropped.
         */
        override fun invoke(it: Opt<CollageScrap>): Boolean {
            return !it.isEmpty
        }
    }

    private object NonZeroIntFilter : (Int) -> Boolean {

        /**
         * Drops zero. Negative values pass.
         */
        override fun invoke(it: Int): Boolean {
            return it != 0
        }
    }

    private class InnerPickerActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        override fun invoke(reader: PropertyReader): CommandController {
            return InnerPickerActions.create(
                    reader,
                    editor
            )
        }
    }

    private class InnerPickerActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by InnerPickerActions' class name. A result of any other type becomes null.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    InnerPickerActions::class.java.name,
                    InnerPickerActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private class ToolActionLambda(private val editor: DrasaLorWidget) : (PropertyReader) -> CommandController? {
        override fun invoke(reader: PropertyReader): CommandController {
            return SketchEditAction.create(
                    reader,
                    editor
            )
        }
    }

    private class ToolActionRequest(
            private val reader: JsonUnscriber,
            private val editor: DrasaLorWidget) : () -> CommandController? {

        /**
         * Keyed by SketchEditAction's class name. A result of any other type becomes null.
         */
        override fun invoke(): CommandController? {
            return reader.readScribed(
                    SketchEditAction::class.java.name,
                    ToolActionLambda(
                            editor
                    )
            ) as? CommandController
        }
    }

    private object FeatureEnabledSupplier : () -> Boolean {

        /**
         * Evaluated on every call, so the result is not cached in this object.
         */
        override fun invoke(): Boolean {
            return AppEnvironment.isDebugOrInternal()
        }
    }

    private object GridListStream : (GridSlotsWidget) -> ObservableSource<List<CollageSlotController>> {

        override fun invoke(gridWidget: GridSlotsWidget): ObservableSource<List<CollageSlotController>> {
            return gridWidget.slotWidgets
        }
    }

    private class SelectionUpdater(private val widget: ImageScrapWidget, private val editor: DrasaLorWidget) : (Pair<Boolean?, List<CollageSlotController>?>) -> Unit {

        override fun invoke(pair: Pair<Boolean?, List<CollageSlotController>?>) {
            update(pair)
        }

        /**
         * Returns without highlighting or refreshing when the slot list is null or no slot's id
         * matches the scrap index. A missing index becomes -1, so it matches only a slot whose id
         * is -1. Once a slot matches, a null state throws at the `!!`.
         */
        fun update(pair: Pair<Boolean?, List<CollageSlotController>?>) {
            val state = pair.first
            val slots = pair.second
            val slotIndex = widget.scrapIndexSubject.valueOrNull ?: -1
            val slotController = slots?.firstOrNull { it.slotId == slotIndex } ?: return
            slotController.highlightedRelay.setValue(state!!)
            (editor.collageProvider.gridWidget.valueOrNull)?.requestRefresh()
        }
    }

    private class StateTransitionHandler(private val editor: DrasaLorWidget) : (Pair<Animation2?, Animation2?>) -> Unit {

        override fun invoke(anims: Pair<Animation2?, Animation2?>) {
            onStateChanged(anims)
        }

        /**
         * Only the pair (instant, instant) is ignored. Arriving at an instant animation releases
         * the pin. Any other arrival installs an auto-hide condition built from the previous
         * animation.
         */
        fun onStateChanged(animPair: Pair<Animation2?, Animation2?>) {
            val (prev, curr) = animPair
            if (prev == InstantAnimation && curr == InstantAnimation) {
                return
            }

            if (curr == InstantAnimation) {
                editor.pinWidget.release()
            } else {
                editor.pinWidget.setAutoHideCondition(IsDefaultStateCheck(prev))
            }
        }

        /**
         * `prev` is captured when the check is built, so the result is fixed for that condition's
         * lifetime. It is true only when the transition started from InstantAnimation.
         */
        private class IsDefaultStateCheck(private val prev: Animation2?) : () -> Boolean {

            override fun invoke(): Boolean {
                return prev == InstantAnimation
            }
        }
    }

    private object StartAction : (CollageScrap) -> Unit {

        override fun invoke(scrap: CollageScrap) {
            scrap.start()
        }
    }

    private object GridListStreamSelector : (GridSlotsWidget) -> ObservableSource<List<CollageSlotController>> {

        override fun invoke(it: GridSlotsWidget): ObservableSource<List<CollageSlotController>> {
            return it.slotWidgets
        }
    }

    private class StopBinding(private val controller: CommandController) : () -> Unit {

        /**
         * Calls stop on the captured controller every time it is invoked. Repeat calls are not
         * guarded here.
         */
        override fun invoke() {
            controller.stop()
        }
    }

    private object NonZeroPairCheck : (Pair<Int, Int>) -> Boolean {

        /**
         * Rejects only (0, 0). For example, (0, 5) and (-3, 0) both pass.
         */
        override fun invoke(it: Pair<Int, Int>): Boolean {
            return it.first != 0 || it.second != 0
        }
    }

    private class ManipulatorMenuLambda(private val factory: ManipulatorFactory) : (PropertyReader) -> CommandController? {

        /**
         * Builds the menu from the factory rather than the editor. A null result is passed through
         * unchanged.
         */
        override fun invoke(it: PropertyReader): CommandController? {
            return GalleryPhotoMenu.create(it, factory)
        }
    }
}
