/*
 * Inflates or wraps the template search bar layout and exposes its parts as typed fields. The root
 * is a ConstraintLayout holding a search field; clear, back and search icons; category, filter and
 * adjust buttons; containers; and two filter chip texts. Both inflate overloads end in bind. bind
 * looks fourteen children up by id in a fixed order and returns a binding only when every one is
 * present. The first absent id ends the lookups and is named in the thrown message.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the template_search_bar layout.
 */
public final class TemplateSearchBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as plain View, so callers reach only View members through it; the same goes for the other
   * containers and buttons typed View here.
   */
  @NonNull
  public final View searchBar;

  /**
   * fakeSearchBarContainer and searchBarContainer sit under separate ids,
   * fake_search_bar_container and search_bar_container, and bind requires both.
   */
  @NonNull
  public final View fakeSearchBarContainer;

  @NonNull
  public final AppCompatEditText searchEditText;

  @NonNull
  public final View categoryButton;

  @NonNull
  public final View adjustButtonContainer;

  @NonNull
  public final View searchBarContainer;

  @NonNull
  public final TextView selectedFilterChipNumberOfSlot;

  @NonNull
  public final TextView selectedFilterChipCanvasSize;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final ImageView searchBackIcon;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final View selectedFilterContainer;

  @NonNull
  public final View filterButton;

  @NonNull
  public final ImageView searchIcon;

  private TemplateSearchBarBinding(@NonNull ConstraintLayout rootView, @NonNull View searchBar, @NonNull View fakeSearchBarContainer, @NonNull AppCompatEditText searchEditText, @NonNull View categoryButton, @NonNull View adjustButtonContainer, @NonNull View searchBarContainer, @NonNull TextView selectedFilterChipNumberOfSlot, @NonNull TextView selectedFilterChipCanvasSize, @NonNull ImageView clearBtn, @NonNull ImageView searchBackIcon, @NonNull ImageView backIcon, @NonNull View selectedFilterContainer, @NonNull View filterButton, @NonNull ImageView searchIcon) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.fakeSearchBarContainer = fakeSearchBarContainer;
    this.searchEditText = searchEditText;
    this.categoryButton = categoryButton;
    this.adjustButtonContainer = adjustButtonContainer;
    this.searchBarContainer = searchBarContainer;
    this.selectedFilterChipNumberOfSlot = selectedFilterChipNumberOfSlot;
    this.selectedFilterChipCanvasSize = selectedFilterChipCanvasSize;
    this.clearBtn = clearBtn;
    this.searchBackIcon = searchBackIcon;
    this.backIcon = backIcon;
    this.selectedFilterContainer = selectedFilterContainer;
    this.filterButton = filterButton;
    this.searchIcon = searchIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument overload inflates with no parent and no attaching, so the root has no
    // parent layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSearchBarBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params; attaching is done by hand below, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.template_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSearchBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id first and then searches, so a break leaves id on the view just missed. If
    // search_edit_text and clear_btn are both absent, the message names search_edit_text, the
    // earlier lookup.
    missingId: {
      id = R.id.search_bar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      id = R.id.fake_search_bar_container;
      View fakeSearchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (fakeSearchBarContainer == null) {
        break missingId;
      }
      id = R.id.search_edit_text;
      // The generic lookup is cast to AppCompatEditText at this assignment. A view of another type
      // under search_edit_text therefore fails with ClassCastException, not the missing-view
      // message.
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }
      id = R.id.category_button;
      View categoryButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton == null) {
        break missingId;
      }
      id = R.id.adjust_button_container;
      View adjustButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (adjustButtonContainer == null) {
        break missingId;
      }
      id = R.id.search_bar_container;
      View searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }
      id = R.id.selected_filter_chip_number_of_slot;
      TextView selectedFilterChipNumberOfSlot = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterChipNumberOfSlot == null) {
        break missingId;
      }
      id = R.id.selected_filter_chip_canvas_size;
      TextView selectedFilterChipCanvasSize = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterChipCanvasSize == null) {
        break missingId;
      }
      id = R.id.clear_btn;
      ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }
      id = R.id.search_back_icon;
      ImageView searchBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchBackIcon == null) {
        break missingId;
      }
      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }
      id = R.id.selected_filter_container;
      View selectedFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectedFilterContainer == null) {
        break missingId;
      }
      id = R.id.filter_button;
      View filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }
      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }
      // Reached only when all fourteen lookups succeed; the root cast also needs the layout's root
      // to be a ConstraintLayout.
      return new TemplateSearchBarBinding((ConstraintLayout) rootView, searchBar, fakeSearchBarContainer, searchEditText, categoryButton, adjustButtonContainer, searchBarContainer, selectedFilterChipNumberOfSlot, selectedFilterChipCanvasSize, clearBtn, searchBackIcon, backIcon, selectedFilterContainer, filterButton, searchIcon);
    }
    // getResourceName turns the int id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
