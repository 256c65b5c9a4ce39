/*
 * Shows the editor's action popup for the object a CollageMenuPresenter describes and reports the
 * chosen action back to it. show asks the presenter for its position, its actions and its seasonal
 * flag, builds the popup through ActionMenuFactory, places it at the position scaled by
 * nativeViewScale and keeps it so dismiss can close it. A click delivers only a numeric id, which
 * actionForId turns back into a MenuAction and pushes into the presenter's actionSubject.
 */
package qa

import android.view.View
import android.widget.PopupWindow
import com.garviria.renrenex.editor.menu.AddPhotosAction
import com.garviria.renrenex.editor.menu.AddStickersItem
import com.garviria.renrenex.editor.menu.AddTextItem
import com.garviria.renrenex.editor.menu.BorderMenuItem
import com.garviria.renrenex.editor.menu.BringToFrontMenuItem
import com.garviria.renrenex.editor.menu.ChangeBackgroundAction
import com.garviria.renrenex.editor.menu.ClipMenuItem
import com.garviria.renrenex.editor.menu.CopyAction
import com.garviria.renrenex.editor.menu.CurveItem
import com.garviria.renrenex.editor.menu.DebugPanelMenuItem
import com.garviria.renrenex.editor.menu.DeleteAction
import com.garviria.renrenex.editor.menu.DoodleMenuAction
import com.garviria.renrenex.editor.menu.EditDoodleAction
import com.garviria.renrenex.editor.menu.EditSlideshowAction
import com.garviria.renrenex.editor.menu.EditTextAction
import com.garviria.renrenex.editor.menu.EffectsMenuItem
import com.garviria.renrenex.editor.menu.FillSlotAction
import com.garviria.renrenex.editor.menu.FrozenMenuAction
import com.garviria.renrenex.editor.menu.GrabAndMoveAction
import com.garviria.renrenex.editor.menu.MenuAction
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.menu.MuteMenuItem
import com.garviria.renrenex.editor.menu.PhotosFromWebAction
import com.garviria.renrenex.editor.menu.PushToBottomAction
import com.garviria.renrenex.editor.menu.SetBackgroundMenuAction
import com.garviria.renrenex.editor.menu.SlideshowAction
import com.garviria.renrenex.editor.menu.TrimAction
import com.garviria.renrenex.editor.menu.UnFrozenAction
import com.garviria.renrenex.editor.menu.UnmuteAction
import quickaction.QuickActionGridPopup
import quickaction.QuickActionPopup

/**
 * nativeViewScale turns the presenter's position into the popup's coordinates by plain
 * multiplication of both axes.
 */
class CollageActionMenu(
    private val parentView: View,
    private val widget: CollageMenuPresenter,
    private val nativeViewScale: Float
) {
    /**
     * Only the action id argument is used; the other four callback arguments are ignored. An id
     * with no mapping throws from inside this click callback.
     */
    private val clickListener = QuickActionPopup.OnItemClickListener { _, _, actionId, _, _ ->
        widget.actionSubject.onNext(actionForId(actionId))
    }

    private val dismissListener = PopupWindow.OnDismissListener { onPopupDismissed() }

    private fun onPopupDismissed() {
        // Nothing needs to happen when the menu closes.
    }

    /**
     * These ids must match the ones ActionMenuFactory gives each QuickActionSlotItem. Values 1–19
     * are for NamedMenuAction items and 101–109 are for AdderMenuItem items.
     */
    private fun actionForId(actionId: Int): MenuAction = when (actionId) {
        // when matches on exact values, so listing 19 first does not change which action any id
        // yields.
        19 -> GrabAndMoveAction
        1 -> DeleteAction
        2 -> CopyAction
        3 -> FrozenMenuAction
        4 -> PushToBottomAction
        5 -> BringToFrontMenuItem
        6 -> EditTextAction
        7 -> SetBackgroundMenuAction
        8 -> BorderMenuItem
        9 -> EffectsMenuItem
        10 -> ClipMenuItem
        11 -> TrimAction
        12 -> MuteMenuItem
        13 -> UnmuteAction
        14 -> EditDoodleAction
        15 -> CurveItem
        16 -> FillSlotAction
        17 -> EditSlideshowAction
        101 -> AddPhotosAction
        102 -> AddTextItem
        103 -> AddStickersItem
        104 -> PhotosFromWebAction
        105 -> DoodleMenuAction
        106 -> ChangeBackgroundAction
        107 -> UnFrozenAction
        108 -> DebugPanelMenuItem
        109 -> SlideshowAction
        else -> {
            throw IllegalArgumentException("invalid action id = $actionId")
        }
    }

    /**
     * Holds the most recently shown popup. It is null until show runs and is not cleared when the
     * popup is dismissed.
     */
    private var popup: QuickActionGridPopup? = null

    fun dismiss() {
        // Does nothing before the first show. After several shows, only the last popup is
        // dismissed, with a delay of 0.
        popup?.dismissDelayed(0)
    }

    fun show() {
        // bring up a popup menu centered at the given point
        val position = widget.getPosition()
        // Builds a fresh popup on every call. The presenter's isXmasEventEnabled result is passed
        // as the isSeasonalIconExpired flag, so true selects the expired sticker and text icons.
        val menu = ActionMenuFactory.createMenu(
            parentView,
            widget.getActions(),
            clickListener,
            dismissListener,
            widget.isXmasEventEnabled()
        )
        // For example, a position of (120, 40) with nativeViewScale 1.5 shows the popup at (180,
        // 60).
        menu.showAtPoint(position.x * nativeViewScale, position.y * nativeViewScale)
        popup = menu
    }
}
