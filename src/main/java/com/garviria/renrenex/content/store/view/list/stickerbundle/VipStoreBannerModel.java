/*
 * Describes a banner row in the sticker bundle list whose only state of its own is a click
 * listener kept in the inherited clickListener field. setClickListener calls onMutation and then
 * wraps a model-aware listener or clears it. addTo registers the model with debug validation, and
 * the bind hooks check that it was not changed afterwards. createNewHolder supplies a fresh
 * ClickableBundleHolder, and equals and hashCode count only whether a listener is set.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

public class VipStoreBannerModel extends ClickableBundleModel
    implements GeneratedModel<ClickableBundleModel.ClickableBundleHolder> {

  @Override
  public void unbind(ClickableBundleHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void handlePostBind(ClickableBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, ClickableBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void onVisibilityChanged(
      float percentVisibleHeight,
      float percentVisibleWidth,
      int visibleHeight,
      int visibleWidth,
      ClickableBundleHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, ClickableBundleHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "VipStoreBannerModel_{"
        + "listener="
        + clickListener
        + "}"
        + super.toString();
  }

  @Override
  public int hashCode() {
    int _result = super.hashCode();
    // Four constant slots that always contribute zero.
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    _result = 31 * _result + 0;
    // Presence only: swapping one non-null listener for another leaves the hash unchanged.
    _result = 31 * _result + (clickListener != null ? 1 : 0);
    return _result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof VipStoreBannerModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    VipStoreBannerModel that = (VipStoreBannerModel) o;
    // Matches hashCode: any two non-null listeners count as the same.
    if ((clickListener == null) != (that.clickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public VipStoreBannerModel id(long id) {
    super.id(id);
    return this;
  }

  public VipStoreBannerModel key(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  protected ClickableBundleHolder createNewHolder() {
    // Each call returns a new instance of the base class's nested holder type.
    return new ClickableBundleHolder();
  }

  public VipStoreBannerModel setClickListener(
      OnModelClickListener<VipStoreBannerModel, ClickableBundleHolder> listener) {
    onMutation();
    // Writes the field directly rather than through a base setter. Null clears it, and anything
    // else is wrapped with this model's type and the holder type.
    if (listener == null) {
      clickListener = null;
    } else {
      clickListener = new WrappedEpoxyModelClickListener<VipStoreBannerModel, ClickableBundleHolder>(listener);
    }
    return this;
  }
}
