/*
 * Binds one background bundle to a checkable card that shows a thumbnail, an optional crown or
 * lock icon and an optional badge. A subclass fills the package-private fields through its
 * setters, and the list library then calls bind with a holder whose views were found once in
 * bindView. bind chooses between loading the real thumbnail and showing a shared placeholder based
 * on download and network state, then sets the icon, badge, checked state and click listener.
 * unbind cancels the thumbnail load for the view and clears the image and listener before the view
 * is reused.
 */
package com.garviria.renrenex.editor.layoutpicker.view.background;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerSizes;
import com.garviria.renrenex.editor.layoutpicker.ThumbnailRequestOptions;
import com.garviria.renrenex.image.elrodor.DisplaySize;
import com.garviria.renrenex.image.elrodor.ResourcerManager;
import com.garviria.widget.view.CheckableBorderCardView;

import background.BackgroundBundle;

public abstract class BackgroundBundleModel extends EpoxyModelWithHolder<BackgroundBundleModel.BackgroundBundleHolder> {
    /**
     * Static, so one placeholder drawable is shared by every instance and every bound view.
     */
    private static Drawable placeholderDrawable;

    /**
     * bind dereferences bundle, internetStatus and resourcerManager without null checks, so all
     * three must be set before the model is bound.
     */
    BackgroundBundle bundle;
    boolean checked;
    View.OnClickListener clickListener;
    ResourcerManager resourcerManager;
    LiveData<Boolean> internetStatus;

    private Drawable loadCrownDrawable(Context context) {
        return context.getDrawable(ThumbnailRequestOptions.vipImageResId);
    }

    private Drawable loadLockDrawable(Context context) {
        return context.getDrawable(ThumbnailRequestOptions.lockedImageResId);
    }

    private Drawable getPlaceholderDrawable(Context context) {
        if (placeholderDrawable == null) {
            // Created from the context of the first bind that needs it; later binds reuse it and
            // ignore their own context.
            placeholderDrawable = new ColorDrawable(context.getColor(LayoutPickerSizes.placeholder));
        }
        return placeholderDrawable;
    }

    @Override
    public void bind(BackgroundBundleHolder holder) {
        String url = bundle.getThumbnailUri();
        Context context = holder.thumbnailView.getContext();

        // getValue can be null before the LiveData holds a value; the check below treats null the
        // same as offline.
        Boolean isConnected = internetStatus.getValue();
        // A downloaded bundle loads its thumbnail even without a connection; otherwise the load
        // runs only when the status is exactly true.
        if (bundle.isDownloaded() || (isConnected != null && isConnected)) {
            resourcerManager.load(url, DisplaySize.SMALL)
                    .loadInto(holder.thumbnailView);
        } else {
            // Set placeholder when there is no internet
            holder.thumbnailView.setImageDrawable(getPlaceholderDrawable(context));
        }

        // Check if the bundle is premium or not
        if (bundle.isDownloaded() || bundle.getCanDownloadAsVipUser()) {
            // No icon is shown when the bundle is downloaded or downloadable by a VIP user, even
            // if it is also VIP-only.
            holder.lockIconView.setVisibility(View.GONE);
        } else if (bundle.isVipOnly()) {
            holder.lockIconView.setImageDrawable(loadCrownDrawable(context));
            // The tag records which of the two icons the view is currently showing.
            holder.lockIconView.setTag("CrownIcon");
            holder.lockIconView.setVisibility(View.VISIBLE);
        } else {
            holder.lockIconView.setImageDrawable(loadLockDrawable(context));
            holder.lockIconView.setTag("LockIcon");
            holder.lockIconView.setVisibility(View.VISIBLE);
        }

        // Only the bundle with this exact id shows the badge; every other bundle hides it
        // explicitly, because a reused view may still show it from an earlier bind.
        if (bundle.getBundleId().equals("com.garviria.RenreNex.Background.startercolor")) {
            holder.starterColorBadge.setVisibility(View.VISIBLE);
        } else {
            holder.starterColorBadge.setVisibility(View.GONE);
        }

        // Both are applied on every bind, since a reused card may hold the previous item's state.
        holder.borderCard.setChecked(checked);
        holder.borderCard.setOnClickListener(clickListener);
    }

    @Override
    public void unbind(BackgroundBundleHolder holder) {
        // Cancels the load started in bind for this view before its image is cleared.
        resourcerManager.cancelLoading(holder.thumbnailView);
        holder.borderCard.setOnClickListener(null);
        holder.thumbnailView.setImageDrawable(null);
    }

    @Override
    protected int getDefaultLayout() {
        // The layout inflated for this item; its views must carry the four ids that bindView looks
        // up.
        return LayoutPickerLayouts.backgroundBundleItem;
    }

    /**
     * Caches the item's four views; bindView runs once per item view, and the casts throw if the
     * layout's view types differ.
     */
    public static class BackgroundBundleHolder extends EpoxyHolder {
        CheckableBorderCardView borderCard;
        ImageView thumbnailView;
        ImageView lockIconView;
        View starterColorBadge;

        @Override
        protected void bindView(View itemView) {
            borderCard = (CheckableBorderCardView) itemView.findViewById(LayoutPickerIds.backgroundBundleCard);
            thumbnailView = (ImageView) itemView.findViewById(LayoutPickerIds.squarePreviewImageView);
            lockIconView = (ImageView) itemView.findViewById(LayoutPickerIds.lockIconImageView);
            starterColorBadge = itemView.findViewById(LayoutPickerIds.starterColorBadge);
        }
    }
}
