/*
 * Builds and shows two bottom-sheet dialogs: a category picker and a size/frame filter. Each
 * public entry point inflates a binding with no parent and hands it to a private builder. The
 * category picker also swaps its list for the included view while the network reports no
 * connection, until the caller's lifecycle completes or the sheet's view detaches. The filter
 * dialog keeps its two selections in local variables shared by the selection listeners, the clear
 * and "no frame" buttons and the dismiss listener, so the caller receives whatever is selected
 * when the sheet closes, nulls included.
 */
package com.garviria.renrenex.content.template.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.garviria.renrenex.api.model.TemplateCategory
import com.garviria.renrenex.content.template.domain.FrameOption
import com.garviria.renrenex.content.template.domain.SizeFilter
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.android.ext.expandBottomSheet
import com.garviria.util.android.ext.setBoldFont
import com.garviria.util.android.ext.setDismissOnHidden
import com.garviria.util.android.ext.setFont
import com.garviria.util.rxutil.subscribeUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import connectivity.NetworkState
import ui.binding.DetailPageBinding
import ui.binding.RecyclerPanelBinding
import io.reactivex.subjects.CompletableSubject
import resources.ColorRes
import resources.CtaDrawables
import resources.StyleRes
import res.TabStyle
import templateoption.CanvasSizeAdapter
import templateoption.OptionAdapter
import ui.LinearSpacingItemDecoration

class TemplateDialogs {
    companion object {

        private fun updateClearButton(
            dialogSearchBinding: DetailPageBinding,
            selectedFrameOption: FrameOption?,
            selectedSizeOption: SizeFilter?,
        ) {
            // The clear button shows when either selection is set, for example a size with no
            // frame; it hides only when both are null.
            dialogSearchBinding.actionText.isVisible =
                selectedFrameOption != null || selectedSizeOption != null
        }

        private fun updateFrameLabel(
            dialogSearchBinding: DetailPageBinding,
            selectedOption: FrameOption?,
            context: Context,
        ) {
            dialogSearchBinding.footerText.apply {
                // Only FrameOption.NONE gets the selected style. Null and every other frame option
                // get the unselected style, so after a clear (null) the label looks unselected.
                if (selectedOption == FrameOption.NONE) {
                    setTextColor(context.getColor(ColorRes.selectedOptionText))
                    setBoldFont(StyleRes.optionLabelFont)
                    background = ContextCompat.getDrawable(context, CtaDrawables.selectedOption)
                } else {
                    setTextColor(context.getColor(ColorRes.unselectedOptionText))
                    setFont(StyleRes.optionLabelFont)
                    background = ContextCompat.getDrawable(context, CtaDrawables.unselectedOption)
                }
            }
        }

        /**
         * The subscription lasts until lifeCycle completes or the dialog's view is detached. It
         * shows the list when connected and the included view otherwise.
         */
        private fun observeLoadingState(binding: RecyclerPanelBinding, networkState: NetworkState, lifeCycle: CompletableSubject) {
            // Completing this local subject instead of lifeCycle lets a detach end the
            // subscription without completing the caller's subject.
            val dialogLifeCycle = CompletableSubject.create()
            // This only forwards the caller's completion. It is disposed on detach so the caller's
            // subject no longer holds this callback.
            val lifeCycleDisposable = lifeCycle.subscribe { dialogLifeCycle.onComplete() }
            binding.rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit
                override fun onViewDetachedFromWindow(v: View) {
                    lifeCycleDisposable.dispose()
                    dialogLifeCycle.onComplete()
                }
            })
            // Both visibilities come from one boolean, so exactly one of the list and the included
            // view is visible after each emission; before the first emission the layout's own
            // visibility applies.
            networkState.observeConnectivity().subscribeUntil(dialogLifeCycle) { connected ->
                binding.recyclerView.isVisible = connected
                binding.included.root.isVisible = !connected
            }
        }

        private fun showCategoryDialog(
            context: Context,
            templateCategories: List<TemplateCategory>,
            binding: RecyclerPanelBinding,
            onDismissListener: (TemplateCategory) -> Unit,
        ) {
            // This is lateinit because the adapter's click lambda refers to the dialog before it
            // is constructed below. Clicks can only arrive after show(), by which time it is
            // assigned.
            lateinit var dialog: BottomSheetDialog
            val dialogRootView = binding.rootView

            val filterRecyclerView = binding.recyclerView
            filterRecyclerView.layoutManager = LinearLayoutManager(
                filterRecyclerView.context,
                LinearLayoutManager.VERTICAL,
                false,
            )

            // A pick is reported before the dismiss. No dismiss listener is set, so closing the
            // sheet without picking reports nothing.
            val filterListAdapter = CategoryListAdapter { category ->
                onDismissListener(category)
                dialog.dismiss()
            }

            filterListAdapter.submitList(templateCategories)

            filterRecyclerView.adapter = filterListAdapter
            // This adds 6dp of spacing along the list axis and 0 on the other axis; the same
            // decoration is used for every list in this file.
            filterRecyclerView.addItemDecoration(
                LinearSpacingItemDecoration(
                    6.dpToPx(),
                    0,
                ),
            )

            dialog = BottomSheetDialog(context, TabStyle.bottomSheetDialog)
            // The content view must be set before show(); the flags and behaviour below are
            // applied to this root view's sheet.
            dialog.setContentView(dialogRootView)
            dialog.setCanceledOnTouchOutside(true)
            dialog.expandBottomSheet()
            dialog.setDismissOnHidden()
            dialog.show()
        }

        private fun buildFilterDialog(
            context: Context,
            dialogSearchBinding: DetailPageBinding,
            onDismissListener: (SizeFilter?, FrameOption?) -> Unit,
            initialSizeFilter: SizeFilter?,
            initialFrameFilter: FrameOption?,
        ) {
            lateinit var dialog: BottomSheetDialog
            // These locals are captured by every listener below and are the only source of the
            // values reported on dismiss.
            var selectedFrameOption: FrameOption? = initialFrameFilter
            var selectedSizeOption: SizeFilter? = initialSizeFilter

            val frameRecyclerView = dialogSearchBinding.gridRecyclerView
            val widthRecyclerView = dialogSearchBinding.recyclerView

            val frameSelectionListener = object : OptionAdapter.OptionSelectionListener {
                override fun onOptionSelected(selectedOption: FrameOption?) {
                    selectedFrameOption = selectedOption

                    updateClearButton(
                        dialogSearchBinding,
                        selectedFrameOption,
                        selectedSizeOption,
                    )
                    // Only frame changes restyle the label; the size listener updates just the
                    // clear button.
                    updateFrameLabel(dialogSearchBinding, selectedFrameOption, context)
                }
            }

            val sizeSelectionListener = object : CanvasSizeAdapter.CanvasSizeSelectionListener {
                override fun onOptionSelected(selectedOption: SizeFilter?) {
                    selectedSizeOption = selectedOption

                    updateClearButton(
                        dialogSearchBinding,
                        selectedFrameOption,
                        selectedSizeOption,
                    )
                }
            }

            frameRecyclerView.layoutManager = LinearLayoutManager(
                frameRecyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                false,
            )

            val frameAdapter = OptionAdapter(selectedFrameOption, frameSelectionListener)
            frameRecyclerView.adapter = frameAdapter
            frameRecyclerView.addItemDecoration(
                LinearSpacingItemDecoration(
                    6.dpToPx(),
                    0,
                ),
            )
            // Through the listener, this stores NONE and refreshes the clear button and label. It
            // then tells the adapter to highlight NONE, since the tap came from outside the list.
            dialogSearchBinding.footerText.setOnClickListener {
                frameSelectionListener.onOptionSelected(FrameOption.NONE)
                frameAdapter.selectItem(FrameOption.NONE)
            }
            // Dismissing here fires the dismiss listener, which reports the current selections.
            dialogSearchBinding.captionText.setOnClickListener {
                dialog.dismiss()
            }

            widthRecyclerView.layoutManager = LinearLayoutManager(
                widthRecyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                false,
            )

            val widthAdapter = CanvasSizeAdapter(selectedSizeOption, sizeSelectionListener)
            widthRecyclerView.adapter = widthAdapter
            widthRecyclerView.addItemDecoration(
                LinearSpacingItemDecoration(
                    6.dpToPx(),
                    0,
                ),
            )

            // press clear button to clear all selected options.
            dialogSearchBinding.actionText.setOnClickListener {
                // The state is reset first so that the later refresh calls see null. The label
                // then takes the unselected style and the clear button hides.
                selectedFrameOption = null
                selectedSizeOption = null
                frameAdapter.clearSelection()
                widthAdapter.clearSelection()
                updateFrameLabel(dialogSearchBinding, selectedFrameOption, context)
                updateClearButton(dialogSearchBinding, selectedFrameOption, selectedSizeOption)
            }

            // init views
            dialogSearchBinding.actionText.isVisible = false
            updateFrameLabel(dialogSearchBinding, selectedFrameOption, context)
            // This recomputes visibility from the initial filters, so a non-null initial size or
            // frame overrides the hide just above and shows the clear button.
            updateClearButton(dialogSearchBinding, selectedFrameOption, selectedSizeOption)

            val dialogRootView = dialogSearchBinding.rootView
            dialog = BottomSheetDialog(context, TabStyle.bottomSheetDialog)
            dialog.setContentView(dialogRootView)
            // The safe call skips the fullscreen flag when the dialog has no window.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // This fires on every dismissal: the caption button, a touch outside, back, or hiding
            // the sheet. It reports the latest values, which are nulls after a clear.
            dialog.setOnDismissListener {
                onDismissListener(selectedSizeOption, selectedFrameOption)
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.expandBottomSheet()
            dialog.setDismissOnHidden()
            dialog.show()
        }

        fun showCategories(
            context: Context,
            templateCategories: List<TemplateCategory>,
            onDismissListener: (TemplateCategory) -> Unit,
            phoneStatusRepository: NetworkState,
            lifeCycle: CompletableSubject,
        ) {
            val layoutBinding = RecyclerPanelBinding.inflate(
                LayoutInflater.from(context),
                null,
                false,
            )

            showCategoryDialog(
                context,
                templateCategories,
                layoutBinding,
                onDismissListener,
            )
            // Observation starts after the dialog is shown, and both use the same binding, so
            // connectivity updates act on the visible sheet.
            observeLoadingState(layoutBinding, phoneStatusRepository, lifeCycle)
        }

        /**
         * With the default nulls, nothing is preselected, the clear button is hidden, and the
         * frame label is unselected.
         */
        fun showFilterDialog(
            context: Context,
            onDismissListener: (SizeFilter?, FrameOption?) -> Unit,
            initialSizeFilter: SizeFilter? = null,
            initialFrameFilter: FrameOption? = null,
        ) {
            val dialogSearchBinding = DetailPageBinding.inflate(
                LayoutInflater.from(context),
                null,
                false,
            )

            buildFilterDialog(
                context,
                dialogSearchBinding,
                onDismissListener,
                initialSizeFilter,
                initialFrameFilter,
            )
        }
    }
}
