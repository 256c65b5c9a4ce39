/*
 * Binds the dialog_template_search_filter layout to typed final fields, so callers reach the clear
 * and apply views, the description text and the two recycler lists without repeated id lookups.
 * Both inflate overloads end in bind. bind looks up each required child by id in a fixed order and
 * builds the instance only when all five are found; otherwise it throws, naming the first id that
 * was missing. The root stays private and is handed out through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the dialog_template_search_filter layout.
 */
public final class DialogTemplateSearchFilterBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to ConstraintLayout, so a root of
   * any other class fails with ClassCastException, but only after all five children were found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View clearButton;

  @NonNull
  public final TextView tvDescriptionFrame;

  @NonNull
  public final RecyclerView rvNumberPhoto;

  @NonNull
  public final RecyclerView rvTemplateSize;

  @NonNull
  public final View applyButton;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private DialogTemplateSearchFilterBinding(@NonNull ConstraintLayout rootView, @NonNull View clearButton, @NonNull TextView tvDescriptionFrame, @NonNull RecyclerView rvNumberPhoto, @NonNull RecyclerView rvTemplateSize, @NonNull View applyButton) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.tvDescriptionFrame = tvDescriptionFrame;
    this.rvNumberPhoto = rvNumberPhoto;
    this.rvTemplateSize = rvTemplateSize;
    this.applyButton = applyButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTemplateSearchFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTemplateSearchFilterBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while asking the inflater not to attach lets the root get layout params from
    // parent. Attaching is then done by hand below, so attachToParent true with a null parent
    // fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.dialog_template_search_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTemplateSearchFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookup order decides which id is reported. If tv_description_frame and apply_button are
      // both missing, the break after the second lookup leaves id holding tv_description_frame,
      // and only that name reaches the exception message.
      id = R.id.clear_button;
      View clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }
      id = R.id.tv_description_frame;
      TextView tvDescriptionFrame = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionFrame == null) {
        break missingId;
      }
      id = R.id.rv_number_photo;
      RecyclerView rvNumberPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rvNumberPhoto == null) {
        break missingId;
      }
      id = R.id.rv_template_size;
      RecyclerView rvTemplateSize = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplateSize == null) {
        break missingId;
      }
      id = R.id.apply_button;
      View applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }
      return new DialogTemplateSearchFilterBinding((ConstraintLayout) rootView, clearButton, tvDescriptionFrame, rvNumberPhoto, rvTemplateSize, applyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
