/*
 * Binds the picker footer layout's list and a second view to typed fields. inflate builds
 * LayoutPickerLayouts.pickerFooter and passes its root to bind, which needs both views present and
 * otherwise throws an exception naming the missing id.
 */
package app.layoutpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;

import androidx.viewbinding.ViewBindings;

public final class PickerFooterBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final RecyclerView list;

   /**
    * Holds the view found under LayoutPickerIds.bottomDivider; it is typed only as View, so any
    * view class with that id satisfies bind.
    */
   @NonNull
   public final View emptyView;

   private PickerFooterBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
       @NonNull View emptyView) {
      this.rootView = rootView;
      this.list = list;
      this.emptyView = emptyView;
   }

   @NonNull
   public static PickerFooterBinding inflate(@NonNull LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // Inflates unattached and attaches below only on request, so parent must be non-null when
     // attachToParent is true.
     final View root = inflater.inflate(LayoutPickerLayouts.pickerFooter, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static PickerFooterBinding bind(@NonNull View rootView) {
      // Leaves the block with the id of the first view that is missing.
      int id;
      missingId: {
         id = LayoutPickerIds.list;
         RecyclerView list = ViewBindings.findChildViewById(rootView, id);
         if (list == null) {
            break missingId;
         }

         // The list is checked first, so when both views are absent the message names
         // LayoutPickerIds.list, not bottomDivider.
         id = LayoutPickerIds.bottomDivider;
         View emptyView = ViewBindings.findChildViewById(rootView, id);
         if (emptyView == null) {
            break missingId;
         }

         // The root must be a ConstraintLayout for this cast to succeed.
         return new PickerFooterBinding((ConstraintLayout) rootView, list, emptyView);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
