/*
 * Holds typed references to the eleven views of the template search screen: a search field, a
 * clear button, a progress bar, filter chips and several icon and button views, under a
 * ConstraintLayout root. inflate builds the layout and hands its root to bind, which looks up each
 * view by id in turn. If all are present it returns a binding whose final fields never change; if
 * one is absent it throws before building anything. Several views are typed as plain View, so
 * callers see only View methods on them unless they cast.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the activity_template_search layout.
 */
public final class ActivityTemplateSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final AppCompatEditText searchEditText;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final View selectedFilterContainer;

  @NonNull
  public final TextView selectedFilterChipCanvasSize;

  @NonNull
  public final TextView selectedFilterChipNumberOfSlot;

  @NonNull
  public final View adjustButton;

  @NonNull
  public final View backIcon;

  @NonNull
  public final View searchIcon;

  @NonNull
  public final View searchBackIcon;

  @NonNull
  public final View adjustButtonArea;

  /**
   * Private; bind is the single place that supplies these arguments, after checking each for null.
   */
  private ActivityTemplateSearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView clearBtn, @NonNull AppCompatEditText searchEditText, @NonNull ProgressBar progressbar, @NonNull View selectedFilterContainer, @NonNull TextView selectedFilterChipCanvasSize, @NonNull TextView selectedFilterChipNumberOfSlot, @NonNull View adjustButton, @NonNull View backIcon, @NonNull View searchIcon, @NonNull View searchBackIcon, @NonNull View adjustButtonArea) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.searchEditText = searchEditText;
    this.progressbar = progressbar;
    this.selectedFilterContainer = selectedFilterContainer;
    this.selectedFilterChipCanvasSize = selectedFilterChipCanvasSize;
    this.selectedFilterChipNumberOfSlot = selectedFilterChipNumberOfSlot;
    this.adjustButton = adjustButton;
    this.backIcon = backIcon;
    this.searchIcon = searchIcon;
    this.searchBackIcon = searchBackIcon;
    this.adjustButtonArea = adjustButtonArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the returned root has no parent layout params and is not attached to any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateSearchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached even when attachToParent is true, so the root and not the parent comes
    // back; it is then added with addView, which throws on a null parent.
    View root = inflater.inflate(R.layout.activity_template_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, clear_btn first and adjust_button_area last; the first one
      // that returns null decides the id in the error.
      id = R.id.clear_btn;
      ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }
      id = R.id.search_edit_text;
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }
      id = R.id.selected_filter_container;
      // Typed as View, so any view type with this id passes the check.
      View selectedFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterContainer == null) {
        break missingId;
      }
      id = R.id.selected_filter_chip_canvas_size;
      TextView selectedFilterChipCanvasSize = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterChipCanvasSize == null) {
        break missingId;
      }
      id = R.id.selected_filter_chip_number_of_slot;
      TextView selectedFilterChipNumberOfSlot = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterChipNumberOfSlot == null) {
        break missingId;
      }
      id = R.id.adjust_button;
      View adjustButton = ViewBindings.findChildViewById(rootView, id);
      if (adjustButton == null) {
        break missingId;
      }
      id = R.id.back_icon;
      View backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }
      id = R.id.search_icon;
      View searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }
      id = R.id.search_back_icon;
      View searchBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchBackIcon == null) {
        break missingId;
      }
      id = R.id.adjust_button_area;
      View adjustButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (adjustButtonArea == null) {
        break missingId;
      }
      // Throws ClassCastException if the root is not a ConstraintLayout, even though all eleven
      // children were found.
      return new ActivityTemplateSearchBinding((ConstraintLayout) rootView, clearBtn, searchEditText, progressbar, selectedFilterContainer, selectedFilterChipCanvasSize, selectedFilterChipNumberOfSlot, adjustButton, backIcon, searchIcon, searchBackIcon, adjustButtonArea);
    }
    // Example: if the first six views exist but adjust_button does not, id holds
    // R.id.adjust_button here and the message names it; back_icon and the later views are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
