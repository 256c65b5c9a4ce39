/*
 * Rebuilds the background picker list from a list of picker items and the selected item. It adds
 * one item model per entry, and the controller's typed data setter triggers each rebuild. An entry
 * is checked when its background URL equals the selected item's background URL, so at most one URL
 * value is marked, though duplicate URLs would all be checked. Every model gets the same resource
 * manager, contrast color and click listener.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background;

import android.content.Context;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.Typed2EpoxyController;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes;
import com.garviria.renrenex.image.elrodor.ResourcerManager;
import com.garviria.renrenex.model.collage.Background;

import background.BackgroundPickerItem;

import java.util.List;

public class BackgroundEpoxyControllerNew extends Typed2EpoxyController<List<BackgroundPickerItem>, BackgroundPickerItem> {

    /**
     * Ids are the list index plus this shift, so index 0 gets 1000 and index 3 gets 1003; ids
     * follow position, not the background itself.
     */
    private static final int INDEX_SHIFT = 1000;

    private OnModelClickListener<BackgroundItemViewModel, BackgroundColorModel.Holder> backgroundClickedListener;
    private ResourcerManager resourcerManager;
    private Context context;

    public BackgroundEpoxyControllerNew(
            OnModelClickListener backgroundClickedListener,
            ResourcerManager resourcerManager,
            Context context
    ) {
        this.backgroundClickedListener = backgroundClickedListener;
        this.resourcerManager = resourcerManager;
        this.context = context;
    }

    @Override
    protected void buildModels(
            List<BackgroundPickerItem> backgrounds,
            BackgroundPickerItem selectedItem
    ) {
        // Stays null when nothing is selected or the selection has no background, and since
        // equals(null) is false, no item is then checked.
        String selectedBackgroundUrl = null;
        Background selectedBackground = null;
        if (selectedItem != null) {
            selectedBackground = selectedItem.getBackground();
            if (selectedBackground != null) {
                selectedBackgroundUrl = selectedBackground.getUrl();
            }
        }
        for (int i = 0; i < backgrounds.size(); i++) {
            // Each entry must have a non-null background with a non-null URL, or the equals call
            // below throws.
            Background background = backgrounds.get(i).getBackground();

            // A new model is built for every entry on every rebuild; the controller's diffing,
            // through the models' equals, decides which items actually rebind.
            new BackgroundItemViewModel()
                    .id(i + INDEX_SHIFT)
                    .setResourcerManager(resourcerManager)
                    .setContrastColor(context.getColor(LayoutPickerSizes.imageStroke))
                    .setBundleItem(backgrounds.get(i))
                    .setChecked(background.getUrl().equals(selectedBackgroundUrl))
                    .setListener(backgroundClickedListener)
                    .addTo(this);
        }
    }

}
