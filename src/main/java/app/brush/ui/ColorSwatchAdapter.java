package app.brush.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.doodle.BaseWidget;
import com.garviria.renrenex.doodle.DoodleResIdsB;
import com.garviria.renrenex.doodle.DoodleResIdsD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brush.Shape;
import app.brush.ShapeListener;

public class ColorSwatchAdapter extends RecyclerView.Adapter<ColorSwatchAdapter.ColorViewHolder> {

    /**
     * Context
     */
    private final Context context;

    @Nullable
    private ShapeListener listener;

    /**
     * Layout inflator
     */
    private final LayoutInflater inflater;

    @Nullable
    private Shape selectedItem = null;

    /**
     * Interpolator for selection animation
     */
    private final Interpolator overshootInterpolator = new OvershootInterpolator(5f);
    private final float selectedBorderWidth;
    private final float normalBorderWidth;

    private final Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * List of items
     */
    private final List<Shape> items = new ArrayList<>();

    /**
     * Drawables shown for the items
     */
    private final List<Drawable> drawables = new ArrayList<>();

    public ColorSwatchAdapter(@NonNull Context context, float selectedBorderWidth, float normalBorderWidth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedBorderWidth = selectedBorderWidth;
        this.normalBorderWidth = normalBorderWidth;
    }

    /**
     * Handles item click to change selection.
     *
     * @param position position of item the click occured upon
     */
    static void handleItemClick(ColorSwatchAdapter adapter, int position) {
        adapter.updateSelection(position);
    }

    /**
     * Changes the selection to an item
     *
     * @param position the position to select
     */
    private void updateSelection(int position) {
        // position must be within items. Here it is read before any notification, so a bad index
        // throws before the listener or the views change.
        Shape newSelection = items.get(position);

        if (this.listener != null) {
            // Notify Listener
            this.listener.onItemChanged(position, newSelection);
        }

        // Payload 0 marks the new selection and payload 1 the old one. onBindViewHolder treats any
        // payload other than 0 as deselected.
        notifyItemChanged(position, 0);

        if (this.selectedItem != null) {
            int oldPosition = this.items.indexOf(selectedItem);
            // Reselecting the current item sends only payload 0, so the item is animated as
            // selected again and never deselected.
            if (oldPosition != position) {
                notifyItemChanged(oldPosition, 1);
            }
        }

        // Set the current
        this.selectedItem = newSelection;
    }

    /**
     * Animates the item swatch when selection status changes
     *
     * @param holder  view holder for selected item
     * @param animate True if with animation, False otherwise
     */
    private void animateSelection(ColorViewHolder holder, boolean isSelected, final boolean animate) {
        final CircleImageView swatch = holder.swatch;

        // Reads the holder's current adapter position rather than the bind position.
        Shape shape = items.get(holder.getAdapterPosition());

        //animation duration
        long duration = animate ? 200L : 0L;

        if (isSelected) {
            // The cast truncates toward zero, e.g. 2.7f becomes a 2px border. Closed shapes get
            // the selected width when selected and no border otherwise. Other shapes get the
            // normal width when selected and the selected width otherwise.
            if (shape.isClosed()) swatch.setBorderWidth((int) selectedBorderWidth);
            else  swatch.setBorderWidth((int) normalBorderWidth);
            // Cancelling first stops a running animation from carrying on toward the opposite
            // scale.
            ViewCompat.animate(swatch).cancel();
            ViewCompat.animate(swatch).
                    scaleX(1.3f).
                    scaleY(1.3f).
                    setInterpolator(overshootInterpolator).
                    setDuration(duration).
                    start();
        } else {
            if (shape.isClosed()) swatch.setBorderWidth(0);
            else  swatch.setBorderWidth((int) selectedBorderWidth);
            ViewCompat.animate(swatch).cancel();
            ViewCompat.animate(swatch).
                    scaleX(1.0f).
                    scaleY(1.0f).
                    setInterpolator(linearInterpolator).
                    setDuration(duration).
                    start();
        }
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        this.onBindViewHolder(holder, position, Collections.emptyList());
    }


    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position, List<Object> payloads) {
        final View itemRoot = holder.itemView;
        final CircleImageView swatch = holder.swatch;

        final Shape shape = items.get(position);
        final Drawable drawable = drawables.get(position);

        //normal case, data binding
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(ColorSwatchAdapter.this, holder.getAdapterPosition());
            }
        });

        // Load image
        swatch.setImageDrawable(drawable);

        // A full bind matches selection by reference and applies it with zero duration. Payload
        // binds animate once per payload, in order, so the last payload decides the final state.
        if (payloads.isEmpty()) {
            // normal case, update the UI directly.

            // Selection status
            animateSelection(holder, selectedItem == shape, false);
        } else {
            // UI update case
            for (Object payload : payloads) {
                // Payload 0 marks the newly selected item
                boolean isSelected = payload.equals(0);

                // Caused by selection action.
                animateSelection(holder, isSelected, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(DoodleResIdsD.resIdB, parent, false));
    }

    /**
     * Selects an item programmatically.
     *
     * @param position the position to select
     */
    public void selectItem(int position) {
        updateSelection(position);
    }


    /**
     * Adds the shapes and rebuilds the swatch drawables.
     *
     * @param shapes shapes to add
     */
    public void setItems(List<Shape> shapes) {
        // Shapes are appended, not replacing existing items. All drawables are rebuilt so
        // drawables stays index-aligned with items. For shapes that are not closed, the getSides()
        // value is used as the color.
        items.addAll(shapes);
        drawables.clear();
        for (Shape shp: items) {
            if (shp.isClosed()) drawables.add(ContextCompat.getDrawable(context, DoodleResIdsB.resIdB));
            else drawables.add(new ColorDrawable(shp.getSides()));
        }
    }

    public void setSelectionListener(ShapeListener listener) {
        this.listener = listener;
    }

    /**
     * A ViewHolder for the swatches associated with this adapter
     */
    static class ColorViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView swatch;

        private ColorViewHolder(View itemRoot) {
            super(itemRoot);

            swatch = (CircleImageView) itemRoot.findViewById(BaseWidget.swatchImage);
        }

    }

}
