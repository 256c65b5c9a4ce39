/*
 * Inflates or wraps the checkable_item layout and exposes its two children as final fields: a
 * FrameLayout root holding a CheckableImageView and a decor AppCompatImageView. inflate builds the
 * view tree and hands it to bind. bind looks up each required child by id and throws a
 * NullPointerException naming the first id it cannot find.
 */
package textpicker.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.textpicker.MenuAction;
import com.garviria.renrenex.textpicker.TwoFingerGestureFactory;
import com.garviria.widget.view.CheckableImageView;

/**
 * View binding for {@code layout/checkable_item}.
 */
public final class CheckableItemBinding {
  @NonNull
  public final CheckableImageView checkableIcon;

  @NonNull
  public final AppCompatImageView decorIcon;

  @NonNull
  private final FrameLayout rootView;

  private CheckableItemBinding(@NonNull FrameLayout rootView,
      @NonNull CheckableImageView checkableIcon, @NonNull AppCompatImageView decorIcon) {
    this.rootView = rootView;
    this.checkableIcon = checkableIcon;
    this.decorIcon = decorIcon;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply only layout params; the view is added by hand below,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(MenuAction.checkable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckableItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id holding the missing child's
    // id; if checkable_icon is found but decor_icon is not, the message names decor_icon.
    missingId: {
      id = TwoFingerGestureFactory.checkable_icon;
      CheckableImageView checkableIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkableIcon == null) {
        break missingId;
      }

      id = TwoFingerGestureFactory.decor_icon;
      AppCompatImageView decorIcon = ViewBindings.findChildViewById(rootView, id);
      if (decorIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new CheckableItemBinding((FrameLayout) rootView, checkableIcon, decorIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
