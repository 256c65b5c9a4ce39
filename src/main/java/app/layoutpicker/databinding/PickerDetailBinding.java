/*
 * Binds the picker detail layout's confirm button, scroll view, description text and divider to
 * typed fields. inflate builds the layout from LayoutPickerLayouts.pickerDetail and calls bind.
 * bind looks up the four views in that order and hands them to the private constructor, or throws
 * an exception naming the first id that finds nothing.
 */
package app.layoutpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;

import androidx.viewbinding.ViewBindings;

public final class PickerDetailBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final AppCompatButton confirmButton;

   @NonNull
   public final ScrollView scrollView;

   @NonNull
   public final AppCompatTextView descriptionText;

   /**
    * Holds the view found under LayoutPickerIds.bottomDivider, the same id PickerFooterBinding
    * reads for its emptyView.
    */
   @NonNull
   public final View divider;

   private PickerDetailBinding(@NonNull ConstraintLayout rootView,
       @NonNull AppCompatButton confirmButton, @NonNull ScrollView scrollView,
       @NonNull AppCompatTextView descriptionText, @NonNull View divider) {
      this.rootView = rootView;
      this.confirmButton = confirmButton;
      this.scrollView = scrollView;
      this.descriptionText = descriptionText;
      this.divider = divider;
   }

   @NonNull
   public static PickerDetailBinding inflate(@NonNull LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // parent is passed only for layout parameters; attaching is done by the branch below, which
     // needs a non-null parent whenever attachToParent is true.
     final View root = inflater.inflate(LayoutPickerLayouts.pickerDetail, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static PickerDetailBinding bind(@NonNull View rootView) {
      // Leaves the block with the id of the first view that is missing.
      int id;
      // A break leaves id set to the failing lookup; if only descriptionText is absent,
      // confirmButton and scrollView are found and discarded, and the message names
      // LayoutPickerIds.descriptionText.
      missingId: {
         id = LayoutPickerIds.confirmButton;
         AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
         if (confirmButton == null) {
            break missingId;
         }

         id = LayoutPickerIds.scrollView;
         ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
         if (scrollView == null) {
            break missingId;
         }

         id = LayoutPickerIds.descriptionText;
         AppCompatTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
         if (descriptionText == null) {
            break missingId;
         }

         id = LayoutPickerIds.bottomDivider;
         View divider = ViewBindings.findChildViewById(rootView, id);
         if (divider == null) {
            break missingId;
         }

         // Succeeds only if the root is a ConstraintLayout; otherwise the cast throws
         // ClassCastException.
         return new PickerDetailBinding((ConstraintLayout) rootView, confirmButton, scrollView,
             descriptionText, divider);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
