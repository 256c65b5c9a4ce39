/*
 * Binds the layer adjustment panel: a root ConstraintLayout, a header that is bound through
 * PanelBinding, and a RecyclerView list. inflate inflates without attaching, adds the root to
 * parent only when attachToParent is true, then calls bind. bind finds and binds the header, then
 * finds the list, and throws a NullPointerException naming the first id it cannot find.
 */
package editorbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import binding.PanelBinding;

import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentIds;
import com.garviria.renrenex.editor.layeradjustment.LayerAdjustmentMixedRes;

public final class LayerAdjustmentPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * content is the root itself, because bind passes the same layout as both rootView and content.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final PanelBinding header;

  @NonNull
  public final RecyclerView list;

  private LayerAdjustmentPanelBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout content,
      @NonNull final PanelBinding header,
      @NonNull final RecyclerView list
  ) {
    this.rootView = rootView;
    this.content = content;
    this.header = header;
    this.list = list;
  }

  @NonNull
  public static LayerAdjustmentPanelBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final var root = inflater.inflate(LayerAdjustmentMixedRes.layerAdjustmentPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  @NonNull
  public static LayerAdjustmentPanelBinding bind(@NonNull final View rootView) {
    // The cast comes first, so a root that is not a ConstraintLayout fails before any lookup.
    final var layout = (ConstraintLayout) rootView;
    int id = LayerAdjustmentIds.header;
    final var headerView = ViewBindings.findChildViewById(rootView, id);
    if (headerView != null) {
      // PanelBinding.bind resolves the header's own children before the list is looked up.
      final var header = PanelBinding.bind(headerView);
      id = LayerAdjustmentIds.list;
      final var list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list != null) {
        return new LayerAdjustmentPanelBinding(layout, layout, header, list);
      }
    }
    // id still holds the header or list id, whichever lookup returned null, so the message names
    // that resource.
    final var resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
