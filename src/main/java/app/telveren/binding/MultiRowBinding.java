/*
 * Binds a layout whose LinearLayout root holds five text views, an icon and a first-row container.
 * inflate() creates it from Layout.multiRowLayout and calls bind(). bind() resolves each child by
 * id in field order and throws a NullPointerException naming the first id it cannot find. The
 * resulting object only holds the references and never updates them.
 */
package app.telveren.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garviria.renrenex.telveren.Layout;
import com.garviria.renrenex.telveren.TelveRenIds;

import androidx.viewbinding.ViewBindings;

public final class MultiRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final ImageView icon;

  private MultiRowBinding(@NonNull LinearLayout rootView, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull LinearLayout firstRow, @NonNull TextView thirdText,
      @NonNull LinearLayout secondRow, @NonNull TextView fourthText, @NonNull TextView fifthText,
      @NonNull ImageView icon) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.firstRow = firstRow;
    this.thirdText = thirdText;
    this.secondRow = secondRow;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.icon = icon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = TelveRenIds.firstTextId;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = TelveRenIds.secondTextId;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = TelveRenIds.firstRowId;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = TelveRenIds.thirdTextId;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // secondRow is not looked up by id: it is the root cast to LinearLayout, so secondRow and
      // getRoot() are the same object. No id is assigned at this step, and the cast runs before
      // fourthText is checked, so a root that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout secondRow = (LinearLayout) rootView;

      id = TelveRenIds.fourthTextId;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = TelveRenIds.fifthTextId;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      // The icon is resolved with rowIconId, not the iconId used by other bindings.
      id = TelveRenIds.rowIconId;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      return new MultiRowBinding((LinearLayout) rootView, firstText, secondText, firstRow,
          thirdText, secondRow, fourthText, fifthText, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent is passed to inflate only so that layout params come from it. The root is attached
   * afterwards by addView, so attachToParent true with a null parent throws.
   */
  @NonNull
  public static MultiRowBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layout.multiRowLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

}
