/*
 * Holds the id, label and icon of one popup action. The no-argument constructor gives id -1 with
 * no label or icon; the popup hides the icon or text view when either is null.
 */
package quickaction;

import android.graphics.drawable.Drawable;

/**
 * Simple data class representing one item to be added to the popup view
 */
public class QuickActionItem {

    private String label;
    private Drawable icon;
    private int itemId;
    private boolean selected;

    public QuickActionItem(int id, String title, Drawable icon) {
        this.label = title;
        this.icon = icon;
        this.itemId = id;
    }

    public QuickActionItem() {
        this(-1, null, null);
    }

    public int getItemId() {
        return itemId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
