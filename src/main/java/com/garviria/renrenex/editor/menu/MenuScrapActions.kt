/*
 * Entry points for the collage editor's context menus. A tap either dismisses the widget shown in
 * drasaLorWidget.currentWidget or, when none is active, opens a menu: MenuPresenter for adding a
 * scrap, or a menu for the tapped scrap widget's type. The caller decides whether the menu waits,
 * or it waits when a PickerManipulator is among the widget's manipulators. A separate gesture
 * subscription clears scrap selections and hides the trash can.
 */
package com.garviria.renrenex.editor.menu

import android.annotation.SuppressLint
import collage.CollageScrap
import com.garviria.common.CBPointF
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.EmptyPresenters
import com.garviria.renrenex.editor.widget.ImageScrapWidget
import com.garviria.renrenex.editor.widget.ScrapWidget
import com.garviria.renrenex.editor.widget.SlideshowScrapWidget
import com.garviria.renrenex.editor.widget.StickerWidget
import com.garviria.renrenex.editor.widget.TextScrapWidget
import com.garviria.renrenex.editor.widget.TrashCanController
import com.garviria.renrenex.editor.widget.VideoScrapWidget
import com.garviria.renrenex.editor.widget.DoodleScrapWidget
import com.garviria.renrenex.editor.widget.AutoHideable
import com.garviria.renrenex.editor.widget.VisibilityState
import com.garviria.renrenex.editor.protocol.PickerManipulator
import com.garviria.renrenex.editor.gesture.GestureStreams
import com.garviria.renrenex.touch.CTouchEvent

import com.garviria.util.file.FileUtils
import io.reactivex.Observable

object MenuScrapActions {

/**
 * Stops the current widget before the empty presenter replaces it, so the old widget is not left
 * running.
 */
fun resetCollageState(drasaLorWidget: DrasaLorWidget) {
    val widget = drasaLorWidget.currentWidget.value
    widget.stop()
    drasaLorWidget.currentWidget.value = EmptyPresenters.emptyPresenter
}

@SuppressLint("CheckResult")
fun hideMenuOnGestures(drasaLorWidget: DrasaLorWidget, gestures: Observable<Observable<CTouchEvent>>) {
    // lastElement emits once, after the filtered gesture stream completes, with its final gesture;
    // if that stream completes without any gesture, the block never runs.
    GestureStreams.filterGestures(gestures)
        .lastElement()
        .toObservable()
        .subscribe {
            clearAllScrapSelections(drasaLorWidget)
            drasaLorWidget.collageProvider.trashCanController.let {
                widget ->
                widget.trashState.value = TrashCanController.TrashCanState.HIDE
            }
        }
}

/**
 * Clears the selection of every scrap: its selected index goes back to -1 and the widgets that
 * hide by themselves (stickers, videos) are hidden.
 */
fun clearAllScrapSelections(drasaLorWidget: DrasaLorWidget) {
    drasaLorWidget.collageWidget.scrapWidgets.forEach {
        it.selectedIndexSubject.setValue(-1)
        if (it is AutoHideable) {
            it.state.setValue(VisibilityState.NONE)
        }
    }
}

/**
 * True when any registered manipulator is a PickerManipulator; addScrapFromWidget uses this to
 * delay the scrap menu.
 */
fun hasActivePicker(drasaLorWidget: DrasaLorWidget): Boolean {
    val activePickers = drasaLorWidget.manipulators
    return activePickers.any { it is PickerManipulator }
}

fun addNewScrap(
    drasaLorWidget: DrasaLorWidget,
    touchPosition: CBPointF,
    addScrapPosition: CBPointF,
    from: String,
    shouldDelay: Boolean
) {
    // When a widget is already active, the tap only dismisses it and no menu opens.
    if (drasaLorWidget.hasActiveWidget()) {
        resetCollageState(drasaLorWidget)
    } else {
        val menu = MenuPresenter(
            drasaLorWidget,
            touchPosition,
            addScrapPosition,
            from
        )

        // shouldDelay chooses between the delayed showMenu and showMenuWithoutDelay.
        if (shouldDelay) {
            menu.showMenu()
        } else {
            menu.showMenuWithoutDelay()
        }

    }
}

fun addScrapFromWidget(
    drasaLorWidget: DrasaLorWidget,
    scrapWidget: ScrapWidget,
    touchPosition: CBPointF,
    gesture: String
) {

    // The menu is delayed only while a picker is open.
    val delay = hasActivePicker(drasaLorWidget)
    addScrapInternal(drasaLorWidget, scrapWidget, touchPosition, gesture, delay)
}

fun addScrapInternal(
    drasaLorWidget: DrasaLorWidget,
    scrapWidget: ScrapWidget,
    touchPosition: CBPointF,
    gesture: String,
    delay: Boolean
) {

    if (drasaLorWidget.hasActiveWidget()) {
        resetCollageState(drasaLorWidget)
        return
    }

    // Each supported widget type gets its own menu. Image menus are told whether the image URL is
    // animated media, and video menus get debug off, which leaves out the Frozen item. Any other
    // widget type throws IllegalArgumentException before the event below is sent.
    val menu = when (scrapWidget) {
        is ImageScrapWidget -> ImageScrapMenu(
            drasaLorWidget,
            scrapWidget,
            FileUtils.isAnimatedMedia(scrapWidget.scrap.imageUrl),
            false,
            touchPosition
        )
        is VideoScrapWidget -> VideoScrapMenu(
            drasaLorWidget,
            scrapWidget,
            false,
            touchPosition
        )
        is TextScrapWidget -> TextScrapMenu(
            drasaLorWidget,
            scrapWidget,
            touchPosition
        )
        is StickerWidget -> StickerScrapMenu(
            drasaLorWidget,
            scrapWidget,
            touchPosition
        )
        is DoodleScrapWidget -> SketchScrapMenu(
            drasaLorWidget,
            scrapWidget,
            touchPosition
        )
        is SlideshowScrapWidget -> SlideshowScrapMenu(
            drasaLorWidget,
            scrapWidget,
            touchPosition
        )
        else -> throw IllegalArgumentException("Type not expect: $scrapWidget")
    }

    // The event records the gesture, the flow label and the scrap type name, and it is sent before
    // the menu is shown or delayed.
    drasaLorWidget.eventSender.showImageScrapMenu(
        gesture,
        drasaLorWidget.flow.label,
        scrapWidget.scrapType.typeName
    )

    if (delay) {
        menu.delayStart()
    } else {
        menu.showMenu()
    }

}
}
