/*
 * Binds the layout_hsv_seek_bars layout, three HsvSeekBar views for hue, saturation and value
 * under a LinearLayout root, to public final fields. Both inflate overloads funnel into bind. bind
 * resolves the bars in hue, saturation, value order and builds the binding only when all three
 * exist. Otherwise it throws with the resource name of the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.coloreditor.HsvSeekBar;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the layout_hsv_seek_bars layout.
 */
public final class LayoutHsvSeekBarsBinding implements ViewBinding {
  /**
   * LinearLayout rather than ConstraintLayout: bind casts its argument to LinearLayout, so this
   * binding fits only a root of that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HsvSeekBar hueSeekBar;

  @NonNull
  public final HsvSeekBar saturationSeekBar;

  @NonNull
  public final HsvSeekBar valueSeekBar;

  /**
   * Only bind calls this, with references that were each checked for null.
   */
  private LayoutHsvSeekBarsBinding(@NonNull LinearLayout rootView, @NonNull HsvSeekBar hueSeekBar, @NonNull HsvSeekBar saturationSeekBar, @NonNull HsvSeekBar valueSeekBar) {
    this.rootView = rootView;
    this.hueSeekBar = hueSeekBar;
    this.saturationSeekBar = saturationSeekBar;
    this.valueSeekBar = valueSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHsvSeekBarsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHsvSeekBarsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated without attaching and joins parent only through addView below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hsv_seek_bars, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHsvSeekBarsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Order sets the reported id: with saturation_seek_bar and value_seek_bar both absent, id
      // holds saturation_seek_bar at the break.
      id = R.id.hue_seek_bar;
      // Assigning to HsvSeekBar casts the found view, so a view with this id of another class
      // throws ClassCastException here.
      HsvSeekBar hueSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (hueSeekBar == null) {
        break missingId;
      }
      id = R.id.saturation_seek_bar;
      HsvSeekBar saturationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (saturationSeekBar == null) {
        break missingId;
      }
      id = R.id.value_seek_bar;
      HsvSeekBar valueSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (valueSeekBar == null) {
        break missingId;
      }
      return new LayoutHsvSeekBarsBinding((LinearLayout) rootView, hueSeekBar, saturationSeekBar, valueSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
