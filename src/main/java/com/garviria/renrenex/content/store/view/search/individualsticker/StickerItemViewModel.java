/*
 * Describes a row of individual stickers bound into an IndividualStickerHolder: a list of
 * StickerItemUIModel items, a click callback that takes one item, and a ResourcerManager
 * reference. setStickerRows and setOnStickerClick write through base setters, and
 * setResourceManager writes the resourcerManager field itself. All three call onMutation first, so
 * they are only allowed before the model is added. addTo records the hash and the bind hooks check
 * it again, so equals and hashCode must stay in step.
 */
package com.garviria.renrenex.content.store.view.search.individualsticker;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import app.store.StickerItemUIModel;

public class StickerItemViewModel extends AbstractIndividualStickerModel implements GeneratedModel<IndividualStickerHolder> {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StickerItemViewModel)) return false;
        if (!super.equals(o)) return false;

        StickerItemViewModel that = (StickerItemViewModel) o;

        // List.equals compares elements in order, so a new list holding equal items in the same
        // order keeps the row equal, while a reordered list makes it differ.
        if (getStickers() != null ? !getStickers().equals(that.getStickers()) : that.getStickers() != null)
            return false;
        // The click callback and the resource manager count only by presence, so replacing either
        // with another non-null instance changes neither equality nor the hash.
        if ((getClickListener() == null) != (that.getClickListener() == null)) return false;
        return (resourcerManager == null) == (that.resourcerManager == null);

    }

    @Override
    public void addTo(EpoxyController modelCache) {
        super.addTo(modelCache);
        addWithDebugValidation(modelCache);
    }

    @Override
    public void unbind(IndividualStickerHolder individualStickerHolder) {
        super.unbind(individualStickerHolder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        result = 31 * result + (0);
        // List.hashCode combines the element hashes in order, which matches the element-wise check
        // in equals. An empty list contributes 1 and a null list contributes 0, so the two hash
        // differently.
        result = 31 * result + (getStickers() != null ? getStickers().hashCode() : 0);
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        result = 31 * result + (resourcerManager != null ? 1 : 0);
        return result;
    }

    @Override
    public void handlePostBind(IndividualStickerHolder individualStickerHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Throws if the hash no longer matches the value taken in addTo, for example after a setter
     * ran on a model that was already added.
     */
    @Override
    public void handlePreBind(EpoxyViewHolder epoxyModel, IndividualStickerHolder individualStickerHolder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public StickerItemViewModel id(long id) {
        super.id(id);
        return this;
    }

    /**
     * The key becomes the Epoxy id through the CharSequence overload.
     */
    public StickerItemViewModel setKey(CharSequence key) {
        super.id(key);
        return this;
    }

    /**
     * The parameter is marked NotNull, and the stored Function1 takes one StickerItemUIModel.
     */
    public StickerItemViewModel setOnStickerClick(@NotNull Function1<? super StickerItemUIModel, Unit> onStickerClick) {
        onMutation();
        super.setClickListener(onStickerClick);
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, IndividualStickerHolder individualStickerHolder) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, individualStickerHolder);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, IndividualStickerHolder individualStickerHolder) {
        super.onVisibilityStateChanged(visibilityState, individualStickerHolder);
    }

    /**
     * Assigned straight to the field rather than through a base setter, but still preceded by the
     * same onMutation() call as every other setter.
     */
    public StickerItemViewModel setResourceManager(ResourcerManager resourcerManager) {
        onMutation();
        this.resourcerManager = resourcerManager;
        return this;
    }

    /**
     * Stored as stickers; toString prints it after stickerItemRow=.
     */
    public StickerItemViewModel setStickerRows(List<StickerItemUIModel> stickerRows) {
        onMutation();
        super.setStickers(stickerRows);
        return this;
    }

    @Override
    public String toString() {
        return "StickerItemViewModel_{" +
                "stickerItemRow=" + getStickers() +
                ", resourcerManager=" + resourcerManager +
                "}" + super.toString();
    }
}
