/*
 * Arranges quick-action slot items in a table of rows instead of the base popup's single list. The
 * constructor inflates a grid layout after the base constructor has run, then sets it as the
 * content, which is why initViews is empty here. addItem places each item into the row its getRow
 * value selects and picks one of three cell layouts from its flags. It wires the same
 * click-and-dismiss handling as the base popup.
 */
package quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/** Popup window, shows action list as a grid pattern */
public class QuickActionGridPopup extends QuickActionPopup<QuickActionSlotItem> {

    final private int layoutEmphasized;
    final private int layoutNormal;
    final private int layoutChecked;

    /**
     * Rows in creation order; a row is attached to the item container only when it is first
     * created.
     */
    private ArrayList<TableRow> rows = new ArrayList<TableRow>();

    public QuickActionGridPopup(Context context, View anchor, String title) {
        super(context, anchor, title);

        popupRoot = inflater.inflate(BaseWidget.gridPopup, null);
        layoutNormal = BaseWidget.gridItem;
        layoutEmphasized = BaseWidget.gridItemEmphasized;
        layoutChecked = BaseWidget.gridItemChecked;

        itemContainer = (ViewGroup) popupRoot.findViewById(CategoryViewHolder.gridContainer);

        bottomArrow = (ImageView) popupRoot.findViewById(CategoryViewHolder.arrowDown);
        topArrow = (ImageView) popupRoot.findViewById(CategoryViewHolder.arrowUp);

        scrollView = (ScrollView) popupRoot.findViewById(CategoryViewHolder.scroller);

        popupRoot.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(popupRoot);
    }

    /**
     * Called from the base constructor before this class's constructor body runs; the constructor
     * then inflates the grid layout itself and sets it as content.
     */
    @Override
    public void initViews() {
        // views are inflated in the constructor instead
    }

    @Override
    public void addItem(final QuickActionSlotItem action) {
        // The item is stored in items only if it is not already present by equals; a cell view is
        // inflated regardless.
        if (!items.contains(action)) {
            items.add(action);
        }

        int row = action.getRow();
        boolean checked = action.isEnabled();
        TableRow tableRow;
        int rowCount = rows.size();
        boolean newRow = false;
        // A row index at or past the current count creates exactly one new row at the end. So with
        // two rows, an item for row 5 lands in a new third row at index 2.
        if (row >= rowCount) {
            tableRow = (TableRow) inflater.inflate(BaseWidget.gridRow, itemContainer, false);
            rows.add(tableRow);
            newRow = true;
        } else {
            tableRow = rows.get(row);
        }

        String title = action.getLabel();
        Drawable icon = action.getIcon();

        // Emphasis takes priority. A non-emphasized item that is enabled gets the checked layout;
        // anything else gets the normal one.
        int layoutId =
                action.isEmphasized()
                        ? layoutEmphasized
                        : ((action.isEnabled()) ? layoutChecked : layoutNormal);

        View container = inflater.inflate(layoutId, tableRow, false);

        final int itemId = action.getItemId();
        container.setTag(itemId);

        final ImageView img = container.findViewById(CategoryViewHolder.icon);
        final TextView text = container.findViewById(CategoryViewHolder.title);
        final ImageView checkmark = container.findViewById(CategoryViewHolder.checkmark);
        // Only some cell layouts have a checkmark, so its absence is tolerated; the icon and title
        // views are expected in every layout.
        if (checkmark != null) {
            checkmark.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = findItemIndex(itemId);

                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(
                                    QuickActionGridPopup.this, pos, itemId, img, text);
                        }

                        // An item that does not report itself selected closes the popup on a later
                        // main-thread pass. suppressDismiss is set first so the dismiss listener
                        // is not told.
                        if (!getItem(pos).isSelected()) {
                            suppressDismiss = true;
                            dismissDelayed(0);
                        }
                    }
                });

        container.setFocusable(true);
        container.setClickable(true);

        tableRow.addView(container);

        // The row is attached after its first cell is added, so it enters the container already
        // holding that cell.
        if (newRow) {
            itemContainer.addView(tableRow);
        }
    }
}
