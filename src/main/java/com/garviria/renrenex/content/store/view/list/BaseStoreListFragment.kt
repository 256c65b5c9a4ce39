/*
 * Base for store list screens: it inflates a progress-list layout and wires a RecyclerView to an
 * Epoxy controller that the subclass builds. It then lets the subclass subscribe to data, and
 * shows a warning bar while offline. Subclasses add Rx subscriptions to disposables, which are
 * cleared when the view is destroyed. They must read binding only between onCreateView and
 * onDestroyView.
 */
package com.garviria.renrenex.content.store.view.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.EpoxyController
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.content.store.domain.StickerStoreViewModel
import com.garviria.renrenex.content.store.domain.StoreBundleViewModel
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import ui.binding.ProgressListBinding
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.activityViewModel

abstract class BaseStoreListFragment : Fragment() {
    // View models are shared with the hosting activity
    protected val storeViewModel by activityViewModel<StickerStoreViewModel>()
    private val domainViewModel by activityViewModel<StoreBundleViewModel>()
    protected val storeItemViewModel by activityViewModel<StoreViewModel>()

    protected val disposables = CompositeDisposable()
    /**
     * createController runs once, on first use of controller, normally from setupRecyclerView, and
     * the same controller is kept across view recreation.
     */
    private val epoxyController by lazy { createController() }
    protected val controller: EpoxyController
        get() = epoxyController

    abstract fun createController(): EpoxyController
    abstract fun observeData()

    private var _binding: ProgressListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ProgressListBinding.inflate(layoutInflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container reusable for subscriptions made when the
        // view is created again.
        disposables.clear()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Runs after the adapter is attached, so data pushed from observeData reaches a list that
        // is already wired.
        observeNoInternet()
    }

    open fun setupRecyclerView() {
        binding.list.layoutManager = LinearLayoutManager(binding.list.context)
        binding.list.setHasFixedSize(true)
        binding.list.adapter = controller.adapter
    }

    open fun observeNoInternet() {
        observeData()

        storeViewModel.networkStatus.observe(viewLifecycleOwner) { isConnected ->
            binding.warningBar.visibility = if (isConnected) View.GONE else View.VISIBLE
        }
    }

    fun showVipPopUp() {
        // Does nothing when the fragment is detached and has no context.
        context?.let { startActivity(VipPopUpActivity.createIntent(it, EntryPoint.StickerThumbnail)) }
    }
}
