/*
 * Binds a menu view tree with a FrameLayout root: a create button, a second button held as an
 * ImageButton, a store button with a badge view, and two labels. Only bind is provided, with no
 * inflate methods, so callers pass the root of a tree inflated elsewhere. bind checks six ids in
 * order and throws on the first one absent.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garviria.renrenex.google_beta.R;
import androidx.viewbinding.ViewBindings;

public final class MainMenuBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnCreate;

  @NonNull
  public final ImageButton btnTelveren;

  @NonNull
  public final ImageView btnStore;

  /**
   * Plain View with no cast, so any widget kind can serve as store_badge.
   */
  @NonNull
  public final View storeBadge;

  @NonNull
  public final TextView telveRenText;

  @NonNull
  public final TextView storeText;

  /**
   * Private, so a MainMenuBinding exists only after all six views have been found.
   */
  private MainMenuBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnCreate,
      @NonNull ImageButton btnTelveren, @NonNull ImageView btnStore,
      @NonNull View storeBadge, @NonNull TextView telveRenText, @NonNull TextView storeText) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.btnTelveren = btnTelveren;
    this.btnStore = btnStore;
    this.storeBadge = storeBadge;
    this.telveRenText = telveRenText;
    this.storeText = storeText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMenuBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // If btn_create alone is missing, id is R.id.btn_create at the break and none of the other
      // five views are looked up.
      id = R.id.btn_create;
      ImageView btnCreate = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btn_telveren;
      // btnTelveren must be an ImageButton, while the other two buttons need only be
      // ImageViews. A view of another type throws ClassCastException.
      ImageButton btnTelveren = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnTelveren == null) {
        break missingId;
      }

      id = R.id.btn_store;
      ImageView btnStore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnStore == null) {
        break missingId;
      }

      id = R.id.store_badge;
      View storeBadge = ViewBindings.findChildViewById(rootView, id);
      if (storeBadge == null) {
        break missingId;
      }

      // text_telveren feeds telveRenText and text_store feeds storeText; field names follow their
      // own casing, not the ids.
      id = R.id.text_telveren;
      TextView telveRenText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (telveRenText == null) {
        break missingId;
      }

      id = R.id.text_store;
      TextView storeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (storeText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after all six
      // lookups have passed.
      return new MainMenuBinding((FrameLayout) rootView, btnCreate, btnTelveren,
          btnStore, storeBadge, telveRenText, storeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
