/*
 * Binds a two-text layout whose own root is exposed as the body field next to the title and
 * subtitle texts. ContentListBinding binds its searchHeader include through this class. With no
 * getRoot method, the body field is the way to reach the root.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class TextPairBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final AppCompatTextView subtitleText;

  private TextPairBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView titleText,
      @NonNull ConstraintLayout body, @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.body = body;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static TextPairBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, reporting its ID.
    int id;
    missingId: {
      // The title is looked up under pairTitleText, so a missing title is reported under that ID
      // name.
      id = res.ViewIds.pairTitleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root layout doubles as the body view.
      ConstraintLayout body = (ConstraintLayout) rootView;

      // The root cast above runs before this lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException even if subtitleText is also missing; a missing title is still
      // reported first.
      id = res.ViewIds.subtitleText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // body is passed twice, as the root and as the body, so both fields refer to the same
      // object.
      return new TextPairBinding(body, titleText, body, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
