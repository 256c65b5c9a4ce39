/*
 * Binds the main layout picker screen's views to typed fields, taking a root the caller has
 * already inflated, since bind is the only entry point. It looks up the header, two lists, a
 * preview image and a container by id in that order, wraps the header in a nested
 * IconLabelCardBinding, and throws an exception naming the first id it cannot find.
 */
package app.layoutpicker.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import binding.IconLabelCardBinding;

import com.garviria.renrenex.editor.layoutpicker.LayoutPickerIds;

import androidx.viewbinding.ViewBindings;

public final class LayoutPickerMainBinding {
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * Nested binding for the header rather than the raw view, so the header's own children are
    * reached through this field.
    */
   @NonNull
   public final IconLabelCardBinding header;

   @NonNull
   public final RecyclerView layoutList;

   @NonNull
   public final RecyclerView templateList;

   @NonNull
   public final AppCompatImageView preview;

   @NonNull
   public final ConstraintLayout container;

   private LayoutPickerMainBinding(
      @NonNull ConstraintLayout rootView, @NonNull IconLabelCardBinding header,
      @NonNull RecyclerView layoutList, @NonNull RecyclerView templateList,
      @NonNull AppCompatImageView preview, @NonNull ConstraintLayout container
   ) {
      this.rootView = rootView;
      this.header = header;
      this.layoutList = layoutList;
      this.templateList = templateList;
      this.preview = preview;
      this.container = container;
   }

   @NonNull
   public static LayoutPickerMainBinding bind(@NonNull View rootView) {
      // Leaves the block with the id of the first view that is missing.
      int id;
      missingId: {
         id = LayoutPickerIds.header;
         View header = ViewBindings.findChildViewById(rootView, id);
         if (header == null) {
            break missingId;
         }
        // The header is wrapped right after it is found, before the other lookups run; only the
        // header View is passed on, and its own children are resolved by
        // IconLabelCardBinding.bind.
        IconLabelCardBinding binding_header = IconLabelCardBinding.bind(header);

        id = LayoutPickerIds.layoutList;
        RecyclerView layoutList = ViewBindings.findChildViewById(rootView, id);
        if (layoutList == null) {
          break missingId;
        }

        id = LayoutPickerIds.templateList;
        RecyclerView templateList = ViewBindings.findChildViewById(rootView, id);
        if (templateList == null) {
          break missingId;
        }

        id = LayoutPickerIds.preview;
        AppCompatImageView preview = ViewBindings.findChildViewById(rootView, id);
        if (preview == null) {
          break missingId;
        }

        id = LayoutPickerIds.container;
        ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
          break missingId;
        }

        // The root passed to bind must be a ConstraintLayout for this cast to succeed; the
        // header's nested binding is stored, not the header View itself.
        return new LayoutPickerMainBinding((ConstraintLayout) rootView, binding_header, layoutList,
            templateList, preview, container);
      }
      // Reached only through a break; id still holds the last id assigned, which is the one whose
      // lookup returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
