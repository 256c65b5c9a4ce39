package spacer;

import android.widget.Space;

import com.airbnb.epoxy.k_2;
import com.airbnb.epoxy.u_2;
import com.airbnb.epoxy.x_2;

/**
 * A simple invisible spacing view model to vertically offset views.
 */
public class SpacingViewModel extends SpaceEpoxyModel implements x_2<Space> {
  public SpacingViewModel setHeightDimenId(Integer heightDimenId) {
    B();
    this.heightDimenRes = heightDimenId;
    return this;
  }

  public SpacingViewModel setKey(CharSequence key) {
    super.w(key);
    return this;
  }

  @Override
  public void a(Space object, int position) {
    I("The model was changed during the bind call.", position);
  }

  @Override
  public void c(u_2 previouslyBoundModel, Space view, int position) {
    I("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void f(k_2 holder) {
    super.f(holder);
    g(holder);
  }

  @Override
  public SpacingViewModel v(long layout) {
    super.v(layout);
    return this;
  }

  @Override
  public void E(float width, float height, int totalSpanSize, int position, Space object) {
    super.E(width, height, totalSpanSize, position, object);
  }

  @Override
  public void F(int position, Space object) {
    super.F(position, object);
  }

  @Override
  public void H(Space object) {
    super.H(object);
  }

  /**
   * Two models are equal only when super.equals agrees and heightDimenRes matches, with two nulls
   * counting as equal.
   */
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
    // Each constant term still multiplies the running value by 31. With super.hashCode() of 1 and
    // a null heightDimenRes, the result is 31^5 = 28629151. Larger values wrap silently in int
    // arithmetic.
    int result = super.hashCode();
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // This uses the same field that equals() compares, so equal models produce equal hashes.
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
