/*
 * Share screen with two cards and an entry point to the output options sheet. The save card sets
 * the share option to null, and the save-as card requests a preview. showOutputOptions logs the
 * destination and then opens OutputOptionDialog. Both this fragment and the dialog use the
 * activity-scoped ShareMenuViewModel2.
 */
package com.garviria.renrenex.sharemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.OutputOptionBinding
import app.click.setDebouncedOnClickListener
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ShareMenuFragment : Fragment() {

    private lateinit var binding: OutputOptionBinding

    private val viewModel: ShareMenuViewModel2 by activityViewModel()

    private fun setupSaveCardClick() {
        binding.saveCard.setDebouncedOnClickListener {
            // Passes null rather than a ShareOption, and this path does not open the options
            // dialog.
            viewModel.setShareOption(value = null)
        }
    }

    private fun setupSaveAsCardClick() {
        binding.saveAsCard.setDebouncedOnClickListener {
            viewModel.requestPreview()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = OutputOptionBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSaveCardClick()
        setupSaveAsCardClick()
    }

    /**
     * Public entry point: it logs on every call, before the dialog is created.
     */
    fun showOutputOptions(isAnimatedCollage: Boolean, pageCount: Int) {
        viewModel.logShareDestination()
        // The sheet is shown in the parent fragment manager, tagged with the dialog's simple class
        // name.
        OutputOptionDialog.newInstance(isAnimatedCollage, pageCount).show(
            parentFragmentManager,
            OutputOptionDialog::class.simpleName,
        )
    }
}
