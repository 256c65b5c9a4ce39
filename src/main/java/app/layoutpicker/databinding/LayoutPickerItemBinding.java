/*
 * Binds the views of the layout picker item layout to typed fields so callers need no repeated
 * lookups. inflate builds the layout from LayoutPickerLayouts.layoutPickerItem and hands its root
 * to bind. bind looks up six child views by id in a fixed order and passes them to the private
 * constructor. The fields are final and set once, so a binding reflects the views found at bind
 * time, and any missing view aborts with an exception naming its id.
 */
package app.layoutpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;

import androidx.viewbinding.ViewBindings;

public final class LayoutPickerItemBinding {
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * The primary recycler view widget.
    */
   @NonNull
   public final RecyclerView primaryList;

   /**
    * The secondary recycler view widget.
    */
   @NonNull
   public final RecyclerView secondaryList;

   @NonNull
   public final ConstraintLayout panel;

   /**
    * Holds the view found under LayoutPickerIds.thumbnail, which the constructor receives as its
    * thumbnail argument.
    */
   @NonNull
   public final AppCompatImageView selectPhotoButton;

   /**
    * Holds the view found under LayoutPickerIds.badge, received by the constructor as its badge
    * argument.
    */
   @NonNull
   public final AppCompatImageView searchPhotoButton;

   @NonNull
   public final View divider;

   private LayoutPickerItemBinding(@NonNull ConstraintLayout rootView,
       @NonNull RecyclerView primaryList, @NonNull RecyclerView secondaryList,
       @NonNull ConstraintLayout panel, @NonNull AppCompatImageView thumbnail,
       @NonNull AppCompatImageView badge, @NonNull View divider) {
      this.rootView = rootView;
      this.primaryList = primaryList;
      this.secondaryList = secondaryList;
      this.panel = panel;
      this.selectPhotoButton = thumbnail;
      this.searchPhotoButton = badge;
      this.divider = divider;
   }

   @NonNull
   public static LayoutPickerItemBinding inflate(@NonNull LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // Inflates with attachToParent false so parent only supplies layout parameters; the root is
     // added by hand below, and parent must be non-null whenever attachToParent is true or addView
     // throws.
     final View root = inflater.inflate(LayoutPickerLayouts.layoutPickerItem, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static LayoutPickerItemBinding bind(@NonNull View rootView) {
      // Leaves the block with the id of the first view that is missing.
      int id;
      // Each lookup sets id before searching, so a break carries the failing id out; for example,
      // if primaryList is found but secondaryList is not, the message names
      // LayoutPickerIds.secondaryList and the later lookups never run.
      missingId: {
         id = LayoutPickerIds.primaryList;
         RecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
         if (primaryList == null) {
            break missingId;
         }

         id = LayoutPickerIds.secondaryList;
         RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
         if (secondaryList == null) {
            break missingId;
         }

         id = LayoutPickerIds.panel;
         ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
         if (panel == null) {
            break missingId;
         }

         id = LayoutPickerIds.thumbnail;
         AppCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
         if (thumbnail == null) {
            break missingId;
         }

         id = LayoutPickerIds.badge;
         AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
         if (badge == null) {
            break missingId;
         }

         id = LayoutPickerIds.divider;
         View divider = ViewBindings.findChildViewById(rootView, id);
         if (divider == null) {
            break missingId;
         }

         // The cast requires the root passed to bind to be a ConstraintLayout; any other root type
         // fails with ClassCastException.
         return new LayoutPickerItemBinding((ConstraintLayout) rootView, primaryList, secondaryList,
             panel, thumbnail, badge, divider);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
