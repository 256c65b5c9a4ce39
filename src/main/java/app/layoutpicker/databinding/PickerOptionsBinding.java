/*
 * Binds the picker options layout to typed fields: a LinearLayout root holding control icons, two
 * side panels, two lists and two seek bars. inflate builds LayoutPickerLayouts.pickerOptions and
 * passes the root to bind, which looks up ten child views in declaration order and passes them to
 * the private constructor. Unlike the other bindings in this package, the root is a LinearLayout,
 * so bind casts to that type. The first lookup that finds nothing stops the search and raises an
 * exception naming its id.
 */
package app.layoutpicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;
import com.garviria.renrenex.editor.layoutpicker.LayoutPickerLayouts;

import androidx.viewbinding.ViewBindings;

public final class PickerOptionsBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ConstraintLayout controls;

   @NonNull
   public final AppCompatImageView iconStart;

   @NonNull
   public final AppCompatImageView iconEnd;

   @NonNull
   public final LinearLayout leftPanel;

   @NonNull
   public final LinearLayout rightPanel;

   @NonNull
   public final RecyclerView listA;

   @NonNull
   public final RecyclerView listB;

   @NonNull
   public final AppCompatSeekBar sliderA;

   /**
    * sliderPanel is found by id search from the root, so sliderB need not sit inside it for bind
    * to succeed.
    */
   @NonNull
   public final ConstraintLayout sliderPanel;

   @NonNull
   public final AppCompatSeekBar sliderB;

   private PickerOptionsBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout controls,
       @NonNull AppCompatImageView iconStart, @NonNull AppCompatImageView iconEnd,
       @NonNull LinearLayout leftPanel, @NonNull LinearLayout rightPanel,
       @NonNull RecyclerView listA, @NonNull RecyclerView listB, @NonNull AppCompatSeekBar sliderA,
       @NonNull ConstraintLayout sliderPanel, @NonNull AppCompatSeekBar sliderB) {
      this.rootView = rootView;
      this.controls = controls;
      this.iconStart = iconStart;
      this.iconEnd = iconEnd;
      this.leftPanel = leftPanel;
      this.rightPanel = rightPanel;
      this.listA = listA;
      this.listB = listB;
      this.sliderA = sliderA;
      this.sliderPanel = sliderPanel;
      this.sliderB = sliderB;
   }

   @NonNull
   public static PickerOptionsBinding inflate(@NonNull LayoutInflater inflater,
       ViewGroup parent, boolean attachToParent) {
     // parent supplies only layout parameters here; the root is added to parent below when
     // attachToParent is true, which requires parent to be non-null.
     final View root = inflater.inflate(LayoutPickerLayouts.pickerOptions, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static PickerOptionsBinding bind(@NonNull View rootView) {
      // Leaves the block with the id of the first view that is missing.
      int id;
      // Ten lookups run in a fixed order and each overwrites id first; if, say, listB is absent,
      // the first six views are found, id is LayoutPickerIds.listB at the break, and sliderA,
      // sliderPanel and sliderB are never searched.
      missingId: {
         id = LayoutPickerIds.controls;
         ConstraintLayout controls = ViewBindings.findChildViewById(rootView, id);
         if (controls == null) {
            break missingId;
         }

         id = LayoutPickerIds.iconStart;
         AppCompatImageView iconStart = ViewBindings.findChildViewById(rootView, id);
         if (iconStart == null) {
            break missingId;
         }

         id = LayoutPickerIds.iconEnd;
         AppCompatImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
         if (iconEnd == null) {
            break missingId;
         }

         id = LayoutPickerIds.leftPanel;
         LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
         if (leftPanel == null) {
            break missingId;
         }

         id = LayoutPickerIds.rightPanel;
         LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
         if (rightPanel == null) {
            break missingId;
         }

         id = LayoutPickerIds.listA;
         RecyclerView listA = ViewBindings.findChildViewById(rootView, id);
         if (listA == null) {
            break missingId;
         }

         id = LayoutPickerIds.listB;
         RecyclerView listB = ViewBindings.findChildViewById(rootView, id);
         if (listB == null) {
            break missingId;
         }

         // sliderA and sliderB share the AppCompatSeekBar type, so a layout that swaps their ids
         // still binds without error; only the id decides which field gets which bar.
         id = LayoutPickerIds.sliderA;
         AppCompatSeekBar sliderA = ViewBindings.findChildViewById(rootView, id);
         if (sliderA == null) {
            break missingId;
         }

         id = LayoutPickerIds.sliderPanel;
         ConstraintLayout sliderPanel = ViewBindings.findChildViewById(rootView, id);
         if (sliderPanel == null) {
            break missingId;
         }

         id = LayoutPickerIds.sliderB;
         AppCompatSeekBar sliderB = ViewBindings.findChildViewById(rootView, id);
         if (sliderB == null) {
            break missingId;
         }

         // The root handed to bind must be a LinearLayout; a ConstraintLayout root like the other
         // layouts here would fail this cast.
         return new PickerOptionsBinding((LinearLayout) rootView, controls, iconStart, iconEnd,
             leftPanel, rightPanel, listA, listB, sliderA, sliderPanel, sliderB);
      }
      // getResourceName turns the stored int id back into its resource name for the exception
      // text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
