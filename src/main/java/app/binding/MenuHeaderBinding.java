/*
 * Wraps a FrameLayout menu header holding four image views: a hamburger menu icon, a regular
 * wordmark, a VIP wordmark and a VIP badge. There is no inflate method, so the caller passes an
 * already inflated root to bind, which finds the four children in a fixed order and builds the
 * binding only when all four are present. Both wordmarks are bound together, so the caller gets
 * each of them as its own field.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.google_beta.R;

public final class MenuHeaderBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final AppCompatImageView hamburgerMenu;

  @NonNull
  public final AppCompatImageView menuWordmarkImage;

  @NonNull
  public final AppCompatImageView menuWordmarkImageVip;

  @NonNull
  public final AppCompatImageView vipBadge;

  private MenuHeaderBinding(@NonNull FrameLayout rootLayout,
      @NonNull AppCompatImageView hamburgerMenu,
      @NonNull AppCompatImageView menuWordmarkImage,
      @NonNull AppCompatImageView menuWordmarkImageVip, @NonNull AppCompatImageView vipBadge) {
    this.rootLayout = rootLayout;
    this.hamburgerMenu = hamburgerMenu;
    this.menuWordmarkImage = menuWordmarkImage;
    this.menuWordmarkImageVip = menuWordmarkImageVip;
    this.vipBadge = vipBadge;
  }

  // viewBinding.getRoot() returns the root layout .
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static MenuHeaderBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Lookups run in the order hamburger_menu, menu_wordmark_image, menu_wordmark_image_vip,
    // vipBadge, so when two are missing the exception names the earlier one.
    missingId: {
      id = R.id.hamburger_menu;
      AppCompatImageView hamburgerMenu = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerMenu == null) {
        break missingId;
      }

      id = R.id.menu_wordmark_image;
      AppCompatImageView menuWordmarkImage = ViewBindings.findChildViewById(rootView, id);
      if (menuWordmarkImage == null) {
        break missingId;
      }

      id = R.id.menu_wordmark_image_vip;
      AppCompatImageView menuWordmarkImageVip = ViewBindings.findChildViewById(rootView, id);
      if (menuWordmarkImageVip == null) {
        break missingId;
      }

      id = R.id.vipBadge;
      AppCompatImageView vipBadge = ViewBindings.findChildViewById(rootView, id);
      if (vipBadge == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; any other type fails this cast with a
      // ClassCastException after all four lookups succeed.
      return new MenuHeaderBinding((FrameLayout) rootView, hamburgerMenu, menuWordmarkImage,
          menuWordmarkImageVip, vipBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
