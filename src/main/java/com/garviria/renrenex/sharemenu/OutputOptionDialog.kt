/*
 * Bottom sheet that lists output choices and records the one tapped. The list depends on the
 * arguments: multi-page options when pageCount is above 1, otherwise video options when isAnimated
 * is set, otherwise image options. Arguments come from newInstance. The binding is inflated in
 * onCreateView before onViewCreated builds the list from it. A tap stores the choice on the
 * activity-scoped ShareMenuViewModel2 and dismisses the sheet, and a show listener clears the
 * sheet container's background.
 */
package com.garviria.renrenex.sharemenu

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.OutputOptionBottomSheetBinding
import app.extras.FragmentBooleanArgument
import app.extras.FragmentIntArgument
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class OutputOptionDialog : BottomSheetDialogFragment() {

    /**
     * Scoped to the activity, so the value set here goes to the same ViewModel instance that
     * ShareMenuFragment uses.
     */
    private val viewModel: ShareMenuViewModel2 by activityViewModel()

    /**
     * Read from the fragment arguments, falling back to false and 1 when a key is absent.
     */
    private val isAnimated by FragmentBooleanArgument("isAnimated", false)
    private val pageCount by FragmentIntArgument("pageCount", 1)

    private lateinit var binding: OutputOptionBottomSheetBinding

    companion object {
        /**
         * These keys must match the ones the argument delegates read, or the defaults are used
         * instead.
         */
        fun newInstance(isAnimated: Boolean, pageCount: Int) = OutputOptionDialog().apply {
            arguments = Bundle().apply {
                putBoolean("isAnimated", isAnimated)
                putInt("pageCount", pageCount)
            }
        }
    }

    private fun createVideoOptions() = listOf(
        OutputOptionListItem(
            outputOption = ShareOption.Video,
            name = getString(R.string.output_setting_video),
            iconResId = R.drawable.icon_output_video,
        ),
        OutputOptionListItem(
            outputOption = ShareOption.VideoToImage,
            name = getString(R.string.output_setting_video_to_image),
            iconResId = R.drawable.icon_output_image,
        ),
        OutputOptionListItem(
            outputOption = ShareOption.VideoToHdImage,
            name = getString(R.string.output_setting_video_to_image_hd),
            iconResId = R.drawable.icon_output_image_h_d,
        ),
    )

    /**
     * The count is passed as a format argument to the all-pages string, so that label shows the
     * count handed to the dialog.
     */
    private fun createMultiPageOptions(pageCount: Int) = listOf(
        OutputOptionListItem(
            outputOption = ShareOption.AllPages,
            name = getString(R.string.share_multipage_save_all_pages, pageCount),
            iconResId = R.drawable.icon_output_multiple,
        ),
        OutputOptionListItem(
            outputOption = ShareOption.CurrentPage,
            name = getString(R.string.share_multipage_save_current_page),
            iconResId = R.drawable.icon_output_image,
        ),
    )

    private fun createImageOptions() = listOf(
        OutputOptionListItem(
            outputOption = ShareOption.Image,
            name = getString(R.string.output_setting_image_standard),
            iconResId = R.drawable.icon_output_image,
        ),
        OutputOptionListItem(
            outputOption = ShareOption.HdImage,
            name = getString(R.string.output_setting_image_hd),
            iconResId = R.drawable.icon_output_image_h_d,
        )
    )

    private fun onListItemClicked(outputOption: ShareOption) {
        viewModel.setShareOption(outputOption)
        // The choice is stored before the sheet closes.
        dismiss()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapter = OutputOptionAdapter(::onListItemClicked)
            // The branch order sets the priority: with pageCount 3 and isAnimated true, the
            // multi-page list is shown. Any pageCount of 1 or less falls through to the animation
            // check.
            when {
                pageCount > 1 -> {
                    adapter.submitList(createMultiPageOptions(pageCount))
                }
                isAnimated -> {
                    adapter.submitList(createVideoOptions())
                }
                else -> {
                    adapter.submitList(createImageOptions())
                }
            }
            this.adapter = adapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is not attached to the container because the fragment returns its root for the
        // framework to add.
        binding = OutputOptionBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * The listener is added here so the background is cleared each time the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnShowListener {
                clearSheetBackground(dialog, it)
            }
        }

    // Removes the default background of the bottom sheet container
    private fun clearSheetBackground(dialog: Dialog, dialogInterface: DialogInterface) {
        // The container is looked up by the Material bottom sheet id.
        dialog.findViewById<View>(R.id.design_bottom_sheet)
            .apply {
                // Resource id 0 removes the container's background, so only the inflated layout's
                // own background shows.
                setBackgroundResource(0)
            }
    }
}
