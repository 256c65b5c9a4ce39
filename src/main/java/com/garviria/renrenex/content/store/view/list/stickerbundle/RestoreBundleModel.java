/*
 * Describes a restore row in the sticker bundle list whose only setting of its own is a plain View
 * click listener. setClickListener2 calls onMutation and hands the listener to the base class.
 * addTo registers the model with debug validation, and the bind hooks check that it was not
 * changed after being added. equals and hashCode add to the base class's comparison only whether a
 * listener is set.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

public class RestoreBundleModel extends BaseStickerBundleModel
    implements GeneratedModel<RestoreBundleHolder> {

  @Override
  public void handlePostBind(RestoreBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, RestoreBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void unbind(RestoreBundleHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, RestoreBundleHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, RestoreBundleHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "RestoreBundleViewModel_{"
        + "listener=" + getClickListener()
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
    // Presence only: two restore rows with different non-null listeners hash and compare the same.
    _result = 31 * _result + (getClickListener() != null ? 1 : 0);
    return _result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof RestoreBundleModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    RestoreBundleModel that = (RestoreBundleModel) o;
    if ((getClickListener() == null) != (that.getClickListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public RestoreBundleModel id(long id) {
    super.id(id);
    return this;
  }

  public RestoreBundleModel key(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * Takes a View.OnClickListener and passes it straight to the base setter. There is no
   * model-aware wrapping, and null is passed through as is.
   */
  public RestoreBundleModel setClickListener2(View.OnClickListener listener) {
    onMutation();
    super.setClickListener(listener);
    return this;
  }
}
