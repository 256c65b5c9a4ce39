/*
 * Holds typed references to the content search screen's text input, clear button, ViewPager2,
 * TabLayout and back button under a ConstraintLayout root. inflate builds the layout and passes
 * the root to bind, which looks up each view by id in order. bind either returns a binding with
 * all five fields set or throws a NullPointerException naming the first missing view. The fields
 * are final, so the binding always points at the same view objects.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.garviria.renrenex.google_beta.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of the content_search layout.
 */
public final class ContentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout contentSearchTabList;

  @NonNull
  public final ImageView backButton;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private ContentSearchBinding(@NonNull ConstraintLayout rootView, @NonNull EditText searchInput, @NonNull ImageView clearBtn, @NonNull ViewPager2 viewPager, @NonNull TabLayout contentSearchTabList, @NonNull ImageView backButton) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.clearBtn = clearBtn;
    this.viewPager = viewPager;
    this.contentSearchTabList = contentSearchTabList;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSearchBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so the search root, not the parent, is returned; when
    // attachToParent is true addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }
      id = R.id.clear_btn;
      ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }
      // view_pager and content_search_tab_list are only found here; this class does not connect
      // the tabs to the pager.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      id = R.id.content_search_tab_list;
      TabLayout contentSearchTabList = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchTabList == null) {
        break missingId;
      }
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      // Throws ClassCastException if the root is not a ConstraintLayout, even with all five
      // children found.
      return new ContentSearchBinding((ConstraintLayout) rootView, searchInput, clearBtn, viewPager, contentSearchTabList, backButton);
    }
    // Example: if search_input and clear_btn exist but view_pager does not, id holds
    // R.id.view_pager and the message names it; the tab list and back button are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
