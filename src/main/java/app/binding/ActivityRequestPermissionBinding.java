/*
 * Binds the activity_request_permission layout, a CoordinatorLayout root holding an allow button
 * and a permission text view. inflate creates the layout, and bind checks that both children exist
 * before the private constructor stores them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityRequestPermissionBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatButton btnAllow;

  @NonNull
  public final TextView permissionText;

  private ActivityRequestPermissionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton btnAllow, @NonNull TextView permissionText) {
    this.rootView = rootView;
    this.btnAllow = btnAllow;
    this.permissionText = permissionText;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRequestPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestPermissionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false so the root, not the parent, comes back; a non-null parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_request_permission, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestPermissionBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // If btn_allow is missing, the block breaks before permissionText is looked up, so only
    // btn_allow is named in the exception.
    missingId: {
      id = R.id.btn_allow;
      AppCompatButton btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      // Needs a CoordinatorLayout root; another root class throws ClassCastException.
      return new ActivityRequestPermissionBinding((CoordinatorLayout) rootView, btnAllow,
          permissionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
