/*
 * Gives typed access to the debug panel's back, copy, switch and verify buttons, its top and
 * bottom scroll views, and its structure and result text views. Both inflate overloads lead into
 * bind, which checks the children in declaration order. It builds the binding only when all eight
 * are present; otherwise it throws before any object is created, so a half-filled binding cannot
 * exist.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.google_beta.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityDebugPanelBinding {
  /**
   * The layout root, returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnCopy;

  @NonNull
  public final MaterialButton btnSwitch;

  @NonNull
  public final MaterialButton btnVerify;

  @NonNull
  public final ScrollView scrollBottom;

  @NonNull
  public final ScrollView scrollTop;

  @NonNull
  public final AppCompatTextView textCollageStructure;

  @NonNull
  public final AppCompatTextView textResult;

  private ActivityDebugPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnCopy,
      @NonNull MaterialButton btnSwitch, @NonNull MaterialButton btnVerify,
      @NonNull ScrollView scrollBottom, @NonNull ScrollView scrollTop,
      @NonNull AppCompatTextView textCollageStructure, @NonNull AppCompatTextView textResult) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCopy = btnCopy;
    this.btnSwitch = btnSwitch;
    this.btnVerify = btnVerify;
    this.scrollBottom = scrollBottom;
    this.scrollTop = scrollTop;
    this.textCollageStructure = textCollageStructure;
    this.textResult = textResult;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container layout params are applied and nothing is attached.
   */
  @NonNull
  public static ActivityDebugPanelBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugPanelBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attach is false so the inflater returns the layout root itself, with params taken from
    // parent when one is given. A true attachToParent with a null parent makes addView throw.
    final View root = inflater.inflate(R.layout.activity_debug_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the eight listed IDs are looked up; other children of the root are ignored.
   */
  @NonNull
  public static ActivityDebugPanelBinding bind(@NonNull final View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnBack;
      final MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      final MaterialButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnSwitch;
      final MaterialButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitch == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      final MaterialButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.scrollBottom;
      final ScrollView scrollBottom = ViewBindings.findChildViewById(rootView, id);
      if (scrollBottom == null) {
        break missingId;
      }

      id = R.id.scrollTop;
      final ScrollView scrollTop = ViewBindings.findChildViewById(rootView, id);
      if (scrollTop == null) {
        break missingId;
      }

      id = R.id.textCollageStructure;
      final AppCompatTextView textCollageStructure = ViewBindings.findChildViewById(rootView, id);
      if (textCollageStructure == null) {
        break missingId;
      }

      id = R.id.textResult;
      final AppCompatTextView textResult = ViewBindings.findChildViewById(rootView, id);
      if (textResult == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast throws ClassCastException for a root
      // of another type.
      return new ActivityDebugPanelBinding((ConstraintLayout) rootView, btnBack, btnCopy, btnSwitch,
          btnVerify, scrollBottom, scrollTop, textCollageStructure, textResult);
    }
    // Example: if every view up to btnVerify is found but scrollBottom is missing, id equals
    // R.id.scrollBottom here and its resource name ends up in the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
