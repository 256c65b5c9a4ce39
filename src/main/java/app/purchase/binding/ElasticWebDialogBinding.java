/*
 * Inflates the elastic web dialog layout and resolves its five child views into public final
 * fields. inflate never attaches while inflating. It adds the root to parent itself when
 * attachToParent is true, then passes the root to bind. bind looks the children up by id in a
 * fixed order and stops at the first one missing, throwing a NullPointerException that names that
 * id's resource. The root must be a FrameLayout.
 */
package app.purchase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.garviria.renrenex.purchase.PurchaseIds;
import com.garviria.renrenex.purchase.PurchaseLayouts;
import com.garviria.widget.view.ElasticDragDismissLayout;
import com.garviria.widget.view.NestedWebView;

public final class ElasticWebDialogBinding {
  /**
   * This is the inflated root, reachable only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ElasticDragDismissLayout elasticLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final NestedWebView webView;

  private ElasticWebDialogBinding(
      @NonNull final FrameLayout rootView,
      @NonNull final ElasticDragDismissLayout elasticLayout,
      @NonNull final ImageView imageView,
      @NonNull final ProgressBar progressBar,
      @NonNull final AppCompatTextView titleText,
      @NonNull final NestedWebView webView
  ) {
    this.rootView = rootView;
    this.elasticLayout = elasticLayout;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.webView = webView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElasticWebDialogBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElasticWebDialogBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // When attachToParent is true, parent must not be null, because addView is called on it.
    final var root = inflater.inflate(PurchaseLayouts.elasticWebDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  @NonNull
  public static ElasticWebDialogBinding bind(@NonNull final View rootView) {
    // id always holds the id being looked up, so after a miss it names the missing view in the
    // exception below.
    int id = PurchaseIds.elasticLayout;
    final var elasticLayout = (ElasticDragDismissLayout) ViewBindings.findChildViewById(rootView, id);
    if (elasticLayout != null) {
      id = PurchaseIds.imageView;
      final var imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView != null) {
        id = PurchaseIds.progressBar;
        final var progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
          id = PurchaseIds.titleText;
          final var titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
          if (titleText != null) {
            id = PurchaseIds.webView;
            final var webView = (NestedWebView) ViewBindings.findChildViewById(rootView, id);
            if (webView != null) {
              return new ElasticWebDialogBinding(
                  (FrameLayout) rootView,
                  elasticLayout,
                  imageView,
                  progressBar,
                  titleText,
                  webView
              );
            }
          }
        }
      }
    }
    // This point is reached only after a lookup returns null, and getResourceName turns that
    // numeric id into a readable name for the message.
    final var resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
