/*
 * Binds a scrap item whose LinearLayout root contains a button, an action button, an image, a
 * nested RecyclerView, a title and an inner ConstraintLayout. bind() is the only factory: it
 * resolves the six children by id in field order, throws a NullPointerException naming the first
 * id not found, and only then casts the root.
 */
package app.telveren.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.telveren.TelveRenIds;
import com.garviria.widget.view.cta.CBCTAButton;

import androidx.viewbinding.ViewBindings;

public final class ScrapItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final CBCTAButton ctaButton;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout layout;

  private ScrapItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton button,
      @NonNull CBCTAButton ctaButton, @NonNull AppCompatImageView image,
      @NonNull RecyclerView recyclerView, @NonNull TextView title,
      @NonNull ConstraintLayout layout) {
    this.rootView = rootView;
    this.button = button;
    this.ctaButton = ctaButton;
    this.image = image;
    this.recyclerView = recyclerView;
    this.title = title;
    this.layout = layout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Every field is required: one missing view aborts the whole bind, and id still holds the
   * failing id when execution reaches the resource-name lookup below.
   */
  @NonNull
  public static ScrapItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = TelveRenIds.buttonId;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = TelveRenIds.ctaButtonId;
      CBCTAButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = TelveRenIds.imageId;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The nested RecyclerView is only referenced here; no adapter or layout manager is set on it
      // in this class.
      id = TelveRenIds.recyclerViewId;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // title comes from the generic textId rather than a title-specific id.
      id = TelveRenIds.textId;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // layout is a child ConstraintLayout found by id, separate from the LinearLayout root
      // returned by getRoot().
      id = TelveRenIds.layoutId;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      return new ScrapItemBinding((LinearLayout) rootView, button, ctaButton, image, recyclerView,
          title, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
