/*
 * Epoxy model for an invisible Space whose height comes from the dimension resource held in
 * heightDimenRes, a field inherited from SpaceEpoxyModel. Setters return this for chaining and
 * call onMutation first so Epoxy can detect changes made after the model was added to a
 * controller. equals and hashCode include heightDimenRes, so a change in height counts as a model
 * change both in Epoxy's diffing and in its debug checks.
 */
package spacer;

import android.widget.Space;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;

/**
 * A simple invisible spacing view model to vertically offset views.
 */
public class SpacingViewModel extends SpaceEpoxyModel implements GeneratedModel<Space> {
  public SpacingViewModel setHeightDimenId(Integer heightDimenId) {
    onMutation();
    this.heightDimenRes = heightDimenId;
    return this;
  }

  /**
   * Epoxy derives the model's numeric id from the key's content, so equal keys give equal ids.
   */
  public SpacingViewModel setKey(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public void handlePostBind(Space object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Compares the model's current hashCode with the value recorded when addTo ran its debug
   * validation; if they differ, it throws with the given message. handlePostBind performs the same
   * check after binding.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder previouslyBoundModel, Space view, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController holder) {
    super.addTo(holder);
    addWithDebugValidation(holder);
  }

  @Override
  public SpacingViewModel id(long layout) {
    super.id(layout);
    return this;
  }

  @Override
  public void onVisibilityChanged(float width, float height, int totalSpanSize, int position, Space object) {
    super.onVisibilityChanged(width, height, totalSpanSize, position, object);
  }

  @Override
  public void onVisibilityStateChanged(int position, Space object) {
    super.onVisibilityStateChanged(position, object);
  }

  @Override
  public void unbind(Space object) {
    super.unbind(object);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof SpacingViewModel)) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    SpacingViewModel that = (SpacingViewModel) o;

    if (heightDimenRes != null ? !heightDimenRes.equals(that.heightDimenRes)
        : that.heightDimenRes != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // These four constant terms only scale the running value. With heightDimenRes null, the result
    // is super.hashCode() times 31 to the fifth power (28629151), wrapping on int overflow.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (heightDimenRes != null ? heightDimenRes.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SpacingViewModel_{"
               + "heightDimenId="
               + heightDimenRes
               + "}"
               + super.toString();
  }
}
