/*
 * Describes one selectable sticker-bundle row. Setters store bundle data, a selection listener, a
 * resource manager, and the builtIn and selected flags, which live in the base class as
 * hideSelection and selected. Each setter calls onMutation before writing. addTo registers the
 * model with debug validation, after which the bind hooks check that nothing changed. equals and
 * hashCode compare the bundle data and both flags by value, and the listener and resource manager
 * by presence only.
 */
package com.garviria.renrenex.content.store.view.list.stickerbundle;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.garviria.renrenex.content.store.view.list.myitembundle.BundleSelectionListener;
import com.garviria.renrenex.image.elrodor.ResourcerManager;

import app.store.BundleUiModel;

public class StickerManagedModel extends SelectableStickerBundleModel
    implements GeneratedModel<StickerBundleHolder> {

  @Override
  public void handlePostBind(StickerBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, StickerBundleHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public void unbind(StickerBundleHolder holder) {
    super.unbind(holder);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, StickerBundleHolder holder) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, StickerBundleHolder holder) {
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public String toString() {
    return "StickerManagedViewModel_{"
        + "bundleUIModel=" + bundleUIModel
        + ", listener=" + getSelectionListener()
        + ", resourcerManager=" + resourcerManager
        + ", builtIn=" + isHideSelection()
        + ", selected=" + isSelected()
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
    _result = 31 * _result + (bundleUIModel != null ? bundleUIModel.hashCode() : 0);
    _result = 31 * _result + (getSelectionListener() != null ? 1 : 0);
    _result = 31 * _result + (resourcerManager != null ? 1 : 0);
    // The flags add their value. A row that is built in and selected ends 31 + 1 = 32 higher than
    // the same row with both flags false, since the hideSelection step is multiplied once more by
    // 31.
    _result = 31 * _result + (isHideSelection() ? 1 : 0);
    _result = 31 * _result + (isSelected() ? 1 : 0);
    return _result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof StickerManagedModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    StickerManagedModel that = (StickerManagedModel) o;
    // Bundle data is compared by value, and null is equal only to null.
    if (bundleUIModel != null ? !bundleUIModel.equals(that.bundleUIModel) : that.bundleUIModel != null) return false;
    // The listener and resource manager are compared only by presence, the same rule hashCode
    // uses, which keeps equal models at equal hashes.
    if ((getSelectionListener() == null) != (that.getSelectionListener() == null)) {
      return false;
    }
    if ((resourcerManager == null) != (that.resourcerManager == null)) {
      return false;
    }
    if (isHideSelection() != that.isHideSelection()) {
      return false;
    }
    if (isSelected() != that.isSelected()) {
      return false;
    }
    return true;
  }

  @Override
  public StickerManagedModel id(long id) {
    super.id(id);
    return this;
  }

  public StickerManagedModel key(CharSequence key) {
    super.id(key);
    return this;
  }

  public StickerManagedModel setBundleUIModel(BundleUiModel bundleUIModel) {
    onMutation();
    this.bundleUIModel = bundleUIModel;
    return this;
  }

  /**
   * Stored unwrapped through the base setSelectionListener.
   */
  public StickerManagedModel setListener(BundleSelectionListener listener) {
    onMutation();
    super.setSelectionListener(listener);
    return this;
  }

  public StickerManagedModel setResourcerManager(ResourcerManager resourcerManager) {
    onMutation();
    this.resourcerManager = resourcerManager;
    return this;
  }

  /**
   * builtIn is kept as the base class hideSelection flag, which toString labels builtIn.
   */
  public StickerManagedModel setBuiltIn(boolean builtIn) {
    onMutation();
    super.setHideSelection(builtIn);
    return this;
  }

  public StickerManagedModel setSelected2(boolean selected) {
    onMutation();
    // Forwards to the base setSelected only after onMutation, so this change is tracked like every
    // other setter.
    super.setSelected(selected);
    return this;
  }
}
