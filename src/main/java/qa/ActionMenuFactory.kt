/*
 * Builds the grid popup menu for a list of editor actions. createMenu lays the actions out in one
 * or two rows, then turns each into a QuickActionSlotItem through createMenuItem, which sends
 * NamedMenuAction values to createTextItem and AdderMenuItem values to createSeasonalItem. Each
 * item carries a numeric id, a label, an icon and its row index. The ids are what
 * CollageActionMenu.actionForId turns back into actions when an item is clicked, so the two tables
 * must change together. Any action missing from these tables throws IllegalArgumentException while
 * the menu is being built.
 */
package qa

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import app.imagesize.MenuIcons
import com.garviria.renrenex.editor.menu.AddPhotosAction
import com.garviria.renrenex.editor.menu.AddStickersItem
import com.garviria.renrenex.editor.menu.AddTextItem
import com.garviria.renrenex.editor.menu.BorderMenuItem
import com.garviria.renrenex.editor.menu.BringToFrontMenuItem
import com.garviria.renrenex.editor.menu.ClipMenuItem
import com.garviria.renrenex.editor.menu.CopyAction
import com.garviria.renrenex.editor.menu.CurveItem
import com.garviria.renrenex.editor.menu.DeleteAction
import com.garviria.renrenex.editor.menu.EditDoodleAction
import com.garviria.renrenex.editor.menu.EditSlideshowAction
import com.garviria.renrenex.editor.menu.EditTextAction
import com.garviria.renrenex.editor.menu.EffectsMenuItem
import com.garviria.renrenex.editor.menu.FillSlotAction
import com.garviria.renrenex.editor.menu.FrozenMenuAction
import com.garviria.renrenex.editor.menu.GrabAndMoveAction
import com.garviria.renrenex.editor.menu.MenuAction
import com.garviria.renrenex.editor.menu.AdderMenuItem
import com.garviria.renrenex.editor.menu.MuteMenuItem
import com.garviria.renrenex.editor.menu.NamedMenuAction
import com.garviria.renrenex.editor.menu.PushToBottomAction
import com.garviria.renrenex.editor.menu.SetBackgroundMenuAction
import com.garviria.renrenex.editor.menu.SlideshowAction
import com.garviria.renrenex.editor.menu.TrimAction
import com.garviria.renrenex.editor.menu.UnmuteAction
import com.garviria.renrenex.multipage.MultipageIcons
import com.garviria.renrenex.multipage.WidgetBinder
import quickaction.QuickActionGridPopup
import quickaction.QuickActionPopup
import quickaction.QuickActionSlotItem

/**
 * Holds no state; all the work happens in companion functions, so callers use
 * ActionMenuFactory.createMenu without making an instance.
 */
class ActionMenuFactory {
    companion object {
        /**
         * Returns a new popup that is not yet shown, and the caller positions and shows it. The
         * click and dismiss listeners may be null and are handed to the popup as given, after
         * every item has been added. isSeasonalIconExpired only changes the add-sticker and
         * add-text icons.
         */
        fun createMenu(
            parentView: View,
            actions: List<MenuAction>,
            mClickListener: QuickActionPopup.OnItemClickListener?,
            mDismissListener: PopupWindow.OnDismissListener?,
            isSeasonalIconExpired: Boolean
        ): QuickActionGridPopup {

            // This context from parentView is used for every string and drawable lookup in the
            // item builders.
            val context = parentView.context

            val menu =
                QuickActionGridPopup(context, parentView, "")

            val actionCount: Int = actions.size
            // With 5 actions maxColumns is (5 + 1) / 2 = 3, so indices 0 to 2 land in row 0 and 3
            // to 4 in row 1. With 4 actions it is 2, giving rows 0, 0, 1, 1. With 7 it is 4, so
            // the second row holds one item fewer than the first.
            val maxColumns =
                (actionCount + 1) / 2 // Assuming columns fill up based on row-major order, this computes the number of column with 2 rows.
            // Counts 0 to 3 all take the single-row branch, so index / maxColumns never runs with
            // maxColumns of 0 (empty list) or 1. From 4 actions on, maxColumns is at least 2.
            val singleRow: Boolean =
                actions.size < 4 // If we have less than 4 actions, then we should fit them in a single row.


            // Items are added in list order. An action of an unknown type throws here, and no menu
            // is returned.
            for ((index, action) in actions.withIndex()) {
                // Row index starts from 0. Either column major or row major, what ever fits the actionCount.
                val rowIndex: Int = if (singleRow) 0 else index / maxColumns
                menu.addItem(
                    createMenuItem(
                        context,
                        action,
                        rowIndex,
                        isSeasonalIconExpired
                    )
                )
            }

            menu.setItemClickListener(mClickListener)
            menu.setOnDismissListener(mDismissListener)

            return menu
        }

        /**
         * Picks the builder by the action's type, testing NamedMenuAction first and then
         * AdderMenuItem. Any other MenuAction throws IllegalArgumentException with the action in
         * the message.
         */
        private fun createMenuItem(
            context: Context,
            action: MenuAction,
            rowIndex: Int,
            isSeasonalIconExpired: Boolean
        ): QuickActionSlotItem = when (action) {
            is NamedMenuAction -> createTextItem(context, action, rowIndex)
            is AdderMenuItem -> createSeasonalItem(context, action, rowIndex, isSeasonalIconExpired)
            else -> throw IllegalArgumentException("Unknown action type: $action")
        }

        /**
         * Builds the add-content items with ids 101, 102, 103 and 109. Both the sticker icon and
         * the text icon are resolved from isSeasonalIconExpired before the action is matched,
         * whichever action was passed. Only AddStickersItem and AddTextItem use them; the photos
         * and slideshow icons do not depend on the flag.
         */
        private fun createSeasonalItem(
            context: Context,
            action: MenuAction,
            rowIndex: Int,
            isSeasonalIconExpired: Boolean
        ): QuickActionSlotItem {
            val resources = context.resources
            val drawableSticker =
                if (isSeasonalIconExpired) ContextCompat.getDrawable(
                    context,
                    MenuIcons.stickerExpired
                ) else ContextCompat.getDrawable(context, MenuIcons.sticker)
            val drawableText =
                if (isSeasonalIconExpired) ContextCompat.getDrawable(
                    context,
                    MenuIcons.textExpired
                ) else ContextCompat.getDrawable(context, MenuIcons.text)
            // Ids 101, 102, 103 and 109 match actionForId. Stickers and slideshow pass true, true
            // as the last two arguments, while photos and text pass true, false. Any other
            // AdderMenuItem throws.
            return when (action) {
                // The photos icon comes from MultipageIcons rather than MenuIcons and is the same
                // whatever the seasonal flag is.
                AddPhotosAction -> QuickActionSlotItem(
                    101,
                    resources.getString(WidgetBinder.addPhotos),
                    ContextCompat.getDrawable(context, MultipageIcons.addPhotos),
                    rowIndex, true, false
                )
                // Uses drawableText, so this icon follows isSeasonalIconExpired, as the sticker
                // icon below does.
                AddTextItem -> QuickActionSlotItem(102, resources.getString(WidgetBinder.text), drawableText, rowIndex, true, false)
                AddStickersItem -> QuickActionSlotItem(
                    103,
                    resources.getString(WidgetBinder.stickers),
                    drawableSticker,
                    rowIndex, true, true
                )
                // Id 109 maps back to SlideshowAction in actionForId. Its icon is fixed.
                SlideshowAction -> QuickActionSlotItem(
                    109,
                    resources.getString(WidgetBinder.slideshow),
                    ContextCompat.getDrawable(context, MenuIcons.slideshowAdd),
                    rowIndex, true, true
                )
                else -> throw IllegalArgumentException("Not implement yet")
            }
        }

        /**
         * Builds the per-object action items with ids 1 to 17 and 19, using the four-argument
         * QuickActionSlotItem constructor (id, label, icon, row). Each id must equal the one
         * actionForId maps back to the same action, so TrimAction is 11 in both places. The
         * branches are not in numeric id order, and id 18 is assigned in neither table.
         */
        private fun createTextItem(
            context: Context,
            action: NamedMenuAction,
            rowIndex: Int
        ): QuickActionSlotItem {
            val resources = context.resources

            return when (action) {
                // Ids 1 and 2 map back to DeleteAction and CopyAction.
                DeleteAction -> QuickActionSlotItem(
                    1,
                    resources.getString(WidgetBinder.delete),
                    ContextCompat.getDrawable(context, MenuIcons.delete),
                    rowIndex
                )
                CopyAction -> QuickActionSlotItem(
                    2,
                    resources.getString(WidgetBinder.copy),
                    ContextCompat.getDrawable(context, MenuIcons.copy),
                    rowIndex
                )
                // This label is a literal rather than a WidgetBinder string resource, and the item
                // reuses the copy icon.
                FrozenMenuAction -> QuickActionSlotItem(
                    3,
                    "Frozen",
                    ContextCompat.getDrawable(context, MenuIcons.copy),
                    rowIndex
                )
                // BringToFrontMenuItem is id 5 and PushToBottomAction below is id 4. The order of
                // the branches does not matter, but the id each one carries must match
                // actionForId.
                BringToFrontMenuItem -> QuickActionSlotItem(
                    5,
                    resources.getString(WidgetBinder.bringToFront),
                    ContextCompat.getDrawable(context, MenuIcons.bringToFront),
                    rowIndex
                )
                ClipMenuItem -> QuickActionSlotItem(
                    10,
                    resources.getString(WidgetBinder.clip),
                    ContextCompat.getDrawable(context, MenuIcons.clip),
                    rowIndex
                )
                PushToBottomAction -> QuickActionSlotItem(
                    4,
                    resources.getString(WidgetBinder.pushToBottom),
                    ContextCompat.getDrawable(context, MenuIcons.pushToBottom),
                    rowIndex
                )
                SetBackgroundMenuAction -> QuickActionSlotItem(
                    7,
                    resources.getString(WidgetBinder.setBackground),
                    ContextCompat.getDrawable(context, MenuIcons.setBackground),
                    rowIndex
                )

                // Ids 8 and 9 cover border and effects. The effects icon comes from
                // MultipageIcons.
                BorderMenuItem -> QuickActionSlotItem(
                    8,
                    resources.getString(WidgetBinder.border),
                    ContextCompat.getDrawable(context, MenuIcons.border),
                    rowIndex
                )

                EffectsMenuItem -> QuickActionSlotItem(
                    9,
                    resources.getString(WidgetBinder.effects),
                    ContextCompat.getDrawable(context, MultipageIcons.effects),
                    rowIndex
                )
                EditDoodleAction -> QuickActionSlotItem(
                    14,
                    resources.getString(WidgetBinder.edit),
                    ContextCompat.getDrawable(context, MenuIcons.doodle),
                    rowIndex
                )
                // EditDoodleAction, EditSlideshowAction and EditTextAction share the
                // WidgetBinder.edit label and differ only in icon and id.
                EditSlideshowAction -> QuickActionSlotItem(
                    17,
                    resources.getString(WidgetBinder.edit),
                    ContextCompat.getDrawable(context, MenuIcons.slideshowEdit),
                    rowIndex
                )
                EditTextAction -> QuickActionSlotItem(
                    6,
                    resources.getString(WidgetBinder.edit),
                    ContextCompat.getDrawable(context, MenuIcons.editText),
                    rowIndex
                )
                // CurveItem is 15, MuteMenuItem 12, UnmuteAction 13 and TrimAction 11, each
                // mirrored in actionForId.
                CurveItem -> QuickActionSlotItem(
                    15,
                    resources.getString(WidgetBinder.curve),
                    ContextCompat.getDrawable(context, MenuIcons.curve),
                    rowIndex
                )
                MuteMenuItem -> QuickActionSlotItem(
                    12,
                    resources.getString(WidgetBinder.mute),
                    ContextCompat.getDrawable(context, MenuIcons.mute),
                    rowIndex
                )
                UnmuteAction -> QuickActionSlotItem(
                    13,
                    resources.getString(WidgetBinder.unmute),
                    ContextCompat.getDrawable(context, MenuIcons.unmute),
                    rowIndex
                )
                TrimAction -> QuickActionSlotItem(
                    11,
                    resources.getString(WidgetBinder.trim),
                    ContextCompat.getDrawable(context, MenuIcons.trim),
                    rowIndex
                )
                // Id 19 pairs a literal label with the trim icon, so this item shows the same icon
                // as TrimAction.
                GrabAndMoveAction -> QuickActionSlotItem(
                    19,
                    "Remove Object",
                    ContextCompat.getDrawable(context, MenuIcons.trim),
                    rowIndex
                )
                // Id 16. Any NamedMenuAction not matched above falls to the else branch and
                // throws.
                FillSlotAction -> QuickActionSlotItem(
                    16,
                    resources.getString(WidgetBinder.fillSlot),
                    ContextCompat.getDrawable(context, MenuIcons.fillSlot),
                    rowIndex
                )
                else -> throw IllegalArgumentException("Not implement yet")
            }
        }
    }
}
