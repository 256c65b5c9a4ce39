/*
 * Adds a grid row index and emphasis and enabled flags to a popup action. The grid popup reads
 * getRow to place the item, then checks isEmphasized before isEnabled to choose its cell layout;
 * enabled starts false.
 */
package quickaction;

import android.graphics.drawable.Drawable;

public class QuickActionSlotItem extends QuickActionItem {

    private boolean enabled = false;
    private int row;
    private final boolean emphasized;
    private boolean highlighted;

    public QuickActionSlotItem(int id, String title, Drawable icon, int row) {
        this(id, title, icon, row, false, false);
    }

    public QuickActionSlotItem(int id, String title, Drawable icon, int row, boolean highlighted, boolean emphasized) {
        super(id, title, icon);
        this.row = row;
        this.emphasized = emphasized;
        this.highlighted = highlighted;
    }

    public int getRow() {
        return row;
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
