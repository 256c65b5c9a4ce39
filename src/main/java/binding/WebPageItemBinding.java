/*
 * Binds a web page item laid out in a LinearLayout, made of an image, a progress bar, a text view
 * and a WebViewWithTopSeparator. Both inflate overloads end in bind, which finds the four children
 * by ID in that order and builds the holder only when all are present. The root is held as the
 * LinearLayout returned by getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garviria.widget.WebViewWithTopSeparator;

import androidx.viewbinding.ViewBindings;
import resources.LayoutResources;
import resources.ResourceIds;

public final class WebPageItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView text;

  @NonNull
  public final WebViewWithTopSeparator webView;

  private WebPageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull ProgressBar progress, @NonNull TextView text,
      @NonNull WebViewWithTopSeparator webView) {
    this.rootView = rootView;
    this.image = image;
    this.progress = progress;
    this.text = text;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment, so the inflater has no parent from which to
   * create layout params for the new root.
   */
  @NonNull
  public static WebPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done through addView rather than by the inflater, so attachToParent true with a
   * null parent throws there.
   */
  @NonNull
  public static WebPageItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutResources.webPageItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPageItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the first null breaks out with id naming that child. With the
    // image found but no progress bar, the message shows the resource name of
    // ResourceIds.progress.
    missingId: {
      id = ResourceIds.webPageImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.webPageText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ResourceIds.webView;
      WebViewWithTopSeparator webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebPageItemBinding((LinearLayout) rootView, image, progress, text, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
