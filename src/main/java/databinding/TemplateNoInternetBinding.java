/*
 * Wraps the no-internet layout, whose root is a FrameLayout, and keeps no child references. Its
 * bind only casts the root and never throws for missing views. This is why TemplatePickerBinding
 * first finds the included no_internet view itself and then wraps it with this class.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garviria.renrenex.google_beta.R;

/**
 * View binding of the template_no_internet layout.
 */
public final class TemplateNoInternetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;


  private TemplateNoInternetBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;

  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateNoInternetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateNoInternetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.template_no_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateNoInternetBinding bind(@NonNull View rootView) {
    // Any view that is not a FrameLayout throws ClassCastException here.
    return new TemplateNoInternetBinding((FrameLayout) rootView);
  }
}
