/*
 * Shows one menu section, picked by a SectionId argument, as a list of its visible rows. onCreate
 * reads the section id, and onViewCreated then subscribes to repository changes and builds the
 * adapter. Each change re-reads the section and replaces the adapter's rows. Row taps and actions
 * go to the activity-scoped view model together with the section id. The subscription is cleared
 * with the view and disposed with the fragment.
 */
package app.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.garviria.renrenex.navmenu.NavMenuViewModel
import com.garviria.util.rxutil.observeMainObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.scope.Scope
import account.AccountStateController
import app.binding.progress.ListBinding
import settingsmenu.MenuItemId
import settingsmenu.MenuSection
import settingsmenu.SectionId

class NavMenuFragment : Fragment(), AndroidScopeComponent {
    private lateinit var binding: ListBinding
    private lateinit var navMenuAdapter: MenuAdapter

    override val scope: Scope by fragmentScope()
    private val repository: AccountStateController by inject()

    /**
     * Defaults to MAIN. onCreate replaces it before any view is built, so the listeners and the
     * supplier see the final id.
     */
    private var pageId: SectionId = SectionId.MAIN
    /**
     * Reads pageId at each call rather than capturing it, so it uses the value set in onCreate.
     */
    private var pageSupplier: () -> MenuSection = { repository.getPageFont(pageId) }

    private val viewModel: NavMenuViewModel by activityViewModel()
    private val disposables = CompositeDisposable()

    private fun setupNavMenu() {
        val itemListener = object : MenuAdapter.MenuItemListener {
            // Taps open a page through emitPage, while actions go to emitItem; both carry this
            // fragment's pageId.
            override fun onItemClick(itemId: MenuItemId) {
                viewModel.emitPage(itemId, pageId)
            }

            override fun onItemAction(itemId: MenuItemId) {
                viewModel.emitItem(itemId, pageId)
            }
        }

        // Hidden rows are dropped here and on every change, so the adapter only ever holds visible
        // rows.
        val page = pageSupplier().rows.filter { it.isVisible }
        navMenuAdapter = MenuAdapter(page, itemListener)

        binding.recyclerView.adapter = navMenuAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun observeItems() {
        // Every emission, whatever its value, re-reads the whole section and replaces the
        // adapter's rows.
        repository.getChanges().observeMainObservable()
            .subscribe {
                val page = pageSupplier().rows.filter { it.isVisible }
                navMenuAdapter.setItems(page)
            }
            .addTo(disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            val argument = bundle.getSerializable(ARG_PAGE_ID)
            // A missing or non-SectionId argument falls back to MAIN, and with no arguments at all
            // pageId keeps its default.
            pageId = ((argument as? SectionId) ?: SectionId.MAIN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unlike clear, dispose leaves the container unusable, so it runs only once the fragment
        // itself is finished.
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the repository subscription tied to this view; onViewCreated subscribes again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Each resume reports the section's title resource to the shared view model.
        viewModel.setSelectedResId(pageSupplier().titleResId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeItems()
        setupNavMenu()
    }

    companion object {
        private const val ARG_PAGE_ID = "arg_page_id"
        /**
         * Stores the id as a Serializable, which onCreate reads back.
         */
        fun newInstance(pageId: SectionId) = NavMenuFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PAGE_ID, pageId)
            }
        }
    }
}
