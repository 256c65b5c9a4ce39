/*
 * Holds a typed reference to the one RecyclerView of the page preview screen under its
 * ConstraintLayout root. inflate builds the layout and passes the root to bind; bind finds the
 * list by id and either returns a binding with a non-null list or throws a NullPointerException
 * naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the activity_template_page_preview layout.
 */
public final class ActivityTemplatePagePreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView pageList;

  private ActivityTemplatePagePreviewBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView pageList) {
    this.rootView = rootView;
    this.pageList = pageList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplatePagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplatePagePreviewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent but false lets the parent shape the root's layout params without
    // attaching it; attachToParent then adds it by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_template_page_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplatePagePreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.page_list;
      RecyclerView pageList = ViewBindings.findChildViewById(rootView, id);
      if (pageList == null) {
        break missingId;
      }
      // The cast fails with ClassCastException if bind is handed a root that is not a
      // ConstraintLayout.
      return new ActivityTemplatePagePreviewBinding((ConstraintLayout) rootView, pageList);
    }
    // Reached only when page_list was not found, so the message always names that single id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
