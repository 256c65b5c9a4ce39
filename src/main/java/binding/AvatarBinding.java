/*
 * Gives typed access to the avatar layout's badge image, circular avatar image and icon image.
 * inflate builds the view tree and passes its root to bind, which looks up each child by ID and
 * builds the binding only when all three are found. The container field and getRoot() both return
 * the root itself.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import androidx.viewbinding.ViewBindings;
import resources.LayoutResources;
import resources.ResourceIds;

public final class AvatarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView badge;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout container;

  private AvatarBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView badge,
      @NonNull CircleImageView avatar, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.badge = badge;
    this.avatar = avatar;
    this.icon = icon;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the layout root rather than the parent. The
   * root is then added by hand, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static AvatarBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out on a null leaves it naming the first missing
    // view. For example, with badge found and avatar absent, the message shows the resource name
    // of ResourceIds.avatar, and icon is never searched.
    missingId: {
      id = ResourceIds.badge;
      AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.avatar;
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.avatarIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new AvatarBinding((ConstraintLayout) rootView, badge, avatar, icon, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
