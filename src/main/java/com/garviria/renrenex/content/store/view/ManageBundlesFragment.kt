/*
 * Lists store bundles so the user can tick the ones to delete, keeping the ticked set in an
 * activity-scoped view model shared with other screens. Each tick goes through the selection
 * listener into that set, then back to the controller and the count label. A second
 * activity-scoped view model supplies the list data, observed with the view's lifecycle. Tapping
 * the overlay opens a confirm dialog that logs each selected bundle, runs the async save and, on
 * success, hides the count group and signals a sticker change.
 */
package com.garviria.renrenex.content.store.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.eltanix.BundleSelectionViewModel
import app.eltanix.StoreBundleViewModel
import app.store.BundleUiModel
import res.ColorRes
import res.CtaStrings
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.content.store.view.list.myitembundle.BundleSelectionListener
import com.garviria.renrenex.content.store.view.list.myitembundle.ManageBundleViewController
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.util.android.ext.setButtonColors
import ui.binding.ListScreenBinding
import ui.applyStyle
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class ManageBundlesFragment : Fragment() {
  private val analytics by inject<AnalyticsEvents>()

  private val bundleViewModel by activityViewModel<BundleSelectionViewModel>()

  private val listViewModel by activityViewModel<StoreBundleViewModel>()

  private var _binding: ListScreenBinding? = null
  /**
   * Throws if read outside onCreateView to onDestroyView, so the async save callbacks use _binding
   * with safe calls instead.
   */
  private val binding get() = _binding!!

  /**
   * Built on first use in setupList, after the fragment is attached, so requireActivity works;
   * builtInProductIds is read only once, at that moment.
   */
  private val controller: ManageBundleViewController by lazy {
    ManageBundleViewController(
      resourcerManager = ElroDor.forActivity(requireActivity()),
      listener = createSelectionListener(),
      builtInProductIds = bundleViewModel.getSelectedIds()
    )
  }

  private fun createSelectionListener() = object : BundleSelectionListener {
    override fun onBundleSelected(bundle: BundleUiModel, isSelected: Boolean) {
      if (isSelected) {
        bundleViewModel.selectedBundles.add(bundle)
      } else {
        bundleViewModel.selectedBundles.remove(bundle)
      }
      // The whole shared set is passed after every change, so the controller redraws its ticks
      // from one source of state.
      controller.updateSelectedList(bundleViewModel.selectedBundles)
      showSelectedCount(bundleViewModel.selectedBundles.size)
    }

    @SuppressLint("SetTextI18n")
    private fun showSelectedCount(count: Int) {
      // With three bundles ticked the group shows "(3)"; at zero the group is only hidden and the
      // old text stays.
      if (count > 0) {
        binding.loadingGroup.isVisible = true
        binding.titleText.text = "($count)"
      } else {
        binding.loadingGroup.isVisible = false
      }
    }
  }

  /**
   * Sends one delete event per selected bundle, before the save starts.
   */
  private fun trackSelectedBundles() {
    bundleViewModel.selectedBundles.forEach {
      analytics.deleteBundle(it.title, it.bundleInfo.getTypeName(), it.storeBundle.productId)
    }
  }

  private fun setupList() {
    binding.itemList.apply {
      layoutManager = LinearLayoutManager(context)
      setHasFixedSize(true)
      adapter = controller.adapter
    }
    // Assumes results never emits null, since the value is force-unwrapped before reaching the
    // controller.
    listViewModel.results.observe(viewLifecycleOwner) { bundles ->
      controller.setData(
        bundles = bundles!!,
        selectedList = bundleViewModel.selectedBundles
      )
    }
  }

  private fun showDeleteConfirmDialog() {
    val title = getString(CtaStrings.deleteBundlesTitle)
    val msg = getString(CtaStrings.deleteBundlesMessage)
    AlertDialog.Builder(activity)
      .setTitle(title)
      .setMessage(msg)
      .setCancelable(true)
      .setPositiveButton(resources.getString(CtaStrings.delete)) { dialog, _ ->
        trackSelectedBundles()
        dialog.dismiss()
        // The progress bar shows on subscribe, and doFinally hides it after success, error or
        // disposal.
        // The save is left to finish when the view goes, so the deletion and the sticker refresh
        // still happen; only the views still shown are updated.
        bundleViewModel.saveSelectionAsync()
          .doOnSubscribe { _binding?.progressBar?.isInvisible = false }
          .doFinally { _binding?.progressBar?.isInvisible = true }
          .subscribe({
            // Only success hides the group; the error callback does nothing, so the selection and
            // its count stay on screen.
            _binding?.loadingGroup?.isVisible = false
            bundleViewModel.notifyStickerChanged()
          }, { })
      }
      .setNegativeButton(CtaStrings.cancel, null)
      .create().applyStyle().setButtonColors(
        positiveButtonColor = ColorRes.buttonColor,
        negativeButtonColor = ColorRes.buttonBackgroundColor
      )
      .show()
  }

  /**
   * Empties the shared set but does not update the controller or the count group itself, and it
   * needs the view to exist because it reads binding.
   */
  fun clearSelection() {
    bundleViewModel.selectedBundles.clear()
    binding.itemList.scrollToPosition(0)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = ListScreenBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.overlay.setOnClickListener {
      showDeleteConfirmDialog()
    }

    // Restores the group's visibility from the shared set when the view is recreated; the count
    // text is only written on the next tick.
    binding.loadingGroup.isVisible = bundleViewModel.selectedBundles.isNotEmpty()
    setupList()
  }

  override fun onDestroyView() {
    // After this, any save callback still pending finds _binding null and skips its view updates.
    _binding = null
    super.onDestroyView()
  }
}
