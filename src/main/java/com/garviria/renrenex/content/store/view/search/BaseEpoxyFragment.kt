/*
 * Base fragment that shows an Epoxy-driven list inside a progress-list layout and leaves the
 * controller and the loading step to subclasses. onCreateView inflates the layout. onViewCreated
 * then attaches the controller's adapter to the list and calls initialize, which by default calls
 * loadContent. onDestroyView clears subscriptions and drops both bindings, so view access works
 * only between those callbacks.
 */
package com.garviria.renrenex.content.store.view.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import binding.ProgressBinding
import com.airbnb.epoxy.EpoxyController
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import ui.binding.ProgressListBinding

abstract class BaseEpoxyFragment : Fragment() {

    private var _binding: ProgressListBinding? = null
    private var _innerBinding: ProgressBinding? = null

    /**
     * This property is only valid between onCreateView and
     * onDestroyView.
     */
    protected val binding get() = checkNotNull(_binding)

    /**
     * Has the same lifetime as binding: checkNotNull throws IllegalStateException when this is
     * read outside the view's lifetime.
     */
    protected val innerBinding get() = checkNotNull(_innerBinding)

    /**
     * clear() in onDestroyView disposes the current subscriptions but keeps this container usable,
     * so work added after the view is recreated is still tracked.
     */
    protected val disposables = CompositeDisposable()

    protected val controller by lazy {
        createController()
    }

    abstract fun createController(): EpoxyController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ProgressListBinding.inflate(layoutInflater, container, false)
        _innerBinding = binding.includedBar
        return binding.rootView
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
        _binding = null
        _innerBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        initialize()
    }

    open fun setupRecyclerView() {
        val recyclerView = binding.list

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = controller.adapter
    }

    open fun initialize() {
        loadContent()
    }

    abstract fun loadContent()
}
