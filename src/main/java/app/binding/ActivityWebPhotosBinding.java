/*
 * Wraps the activity_web_photos layout, whose LinearLayout root holds a toolbar and a frame
 * container. inflate creates the tree and delegates to bind, which resolves the two children by id
 * and throws if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.renrenex.google_beta.R;
import com.garviria.widget.view.CustomFontToolbar;
import androidx.viewbinding.ViewBindings;

public final class ActivityWebPhotosBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final CustomFontToolbar toolBar;

  private ActivityWebPhotosBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull CustomFontToolbar toolBar) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.toolBar = toolBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_photos, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, as addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebPhotosBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The lookup id is R.id.frame, not a name matching frameContainer, so a renamed id in the
      // layout must be changed here too.
      id = R.id.frame;
      FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      // A view under tool_bar of a class other than CustomFontToolbar fails the cast with
      // ClassCastException, not the missing-view error.
      CustomFontToolbar toolBar = (CustomFontToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityWebPhotosBinding((LinearLayout) rootView, frameContainer, toolBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
