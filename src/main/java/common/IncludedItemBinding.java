/*
 * Wraps a view that must contain a duration TextView, giving typed access to both; bind is the
 * only way to make one.
 */
package common;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.google_beta.R;

/**
 * The video badge included in a checkable item (layout item_video_badge): its root and the
 * duration text.
 */
public final class IncludedItemBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView durationText;

  private IncludedItemBinding(@NonNull View rootView, @NonNull TextView durationText) {
    this.rootView = rootView;
    this.durationText = durationText;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedItemBinding bind(@NonNull View rootView) {
    // The text is searched among the root's children, not the root itself; when absent, bind
    // throws a NullPointerException naming the id's resource name.
    int id = R.id.durationText;
    TextView durationText = ViewBindings.findChildViewById(rootView, id);
    if (durationText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new IncludedItemBinding(rootView, durationText);
  }
}
