/*
 * Base for bundle preview screens. It reads a bundle ID and two analytics source ordinals from
 * arguments built by createArguments, and shares the activity's StoreViewModel. It picks the
 * bundle whose title equals bundleId from the subclass's preview view model and passes it to
 * onBundleSelected. Subclasses supply the view model, the adapter and the selection handling.
 * observeSelectedBundle uses viewLifecycleOwner, so it must run while the view exists. Disposables
 * are cleared when the view is destroyed.
 */
package zenmelix

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.ListSource
import com.garviria.renrenex.content.store.domain.StoreViewModel
import com.garviria.renrenex.content.store.domain.preview.BasePreviewViewModel
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.ResourcerManager
import com.garviria.util.android.livedata.combineLatest
import app.extras.FragmentIntArgument
import app.extras.FragmentStringArgument
import io.reactivex.disposables.CompositeDisposable
import logging.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import resources.R
import app.store.BundleUiModel

abstract class BasePreviewFragment : Fragment() {


    companion object {
        private const val ARG_BUNDLE_ID = "arg_bundle_id"
        private const val ARG_APP_FROM = "arg_app_from"
        private const val ARG_STORE_FROM = "arg_store_from"

        fun createArguments(bundleID: String, appLevelFrom: EntryPoint, storeLevelFrom: ListSource): Bundle {
            return Bundle().apply {
                putString(ARG_BUNDLE_ID, bundleID)
                // Enums are stored by ordinal, so reordering EntryPoint or ListSource constants
                // changes how existing arguments decode.
                putInt(ARG_APP_FROM, appLevelFrom.ordinal)
                putInt(ARG_STORE_FROM, storeLevelFrom.ordinal)
            }
        }
    }

    protected val analytics: AnalyticsEvents = inject<AnalyticsEvents>().value

    /**
     * Scoped to the activity, so all fragments in it share one StoreViewModel.
     */
    protected val storeDomain: StoreViewModel by viewModel<StoreViewModel>(
        ownerProducer = { requireActivity() }
    )

    protected val elroDor: ResourcerManager = ElroDor.forFragment(this)

    protected val disposables = CompositeDisposable()

    protected val bundleId: String by FragmentStringArgument(ARG_BUNDLE_ID, "")
    /**
     * Falls back to the UnDefined ordinal when the argument is absent.
     */
    private val appFromOrdinal: Int by FragmentIntArgument(ARG_APP_FROM, EntryPoint.UnDefined.ordinal)
    private val storeFromOrdinal: Int by FragmentIntArgument(ARG_STORE_FROM, ListSource.UnDefined.ordinal)
    /**
     * Indexes values() by the stored ordinal, so an out-of-range ordinal throws.
     */
    protected val appFrom get() = EntryPoint.values()[appFromOrdinal]
    protected val storeFrom get() = ListSource.values()[storeFromOrdinal]

    abstract val previewViewModel: BasePreviewViewModel

    protected abstract fun createAdapter(): RecyclerView.Adapter<*>
    protected abstract fun onBundleSelected(bundle: BundleUiModel)

    protected open fun observeSelectedBundle() {
        // Prefers filteredItems when its title matches bundleId, otherwise searches items by
        // title. Repeats of the same result are dropped by distinctUntilChanged, and null results
        // never reach onBundleSelected.
        previewViewModel.items.combineLatest(previewViewModel.filteredItems) { allBundles, filteredBundles ->
            if (filteredBundles?.title == bundleId) {
                filteredBundles
            } else {
                allBundles?.firstOrNull { it.title == bundleId }
            }
        }
            .distinctUntilChanged()
            .observe(viewLifecycleOwner, Observer { item ->
                item?.let { onBundleSelected(it) }
            })
    }

    protected fun setupRecyclerView(recyclerView: RecyclerView) {
        // Returns without setting anything up when the fragment has no context.
        val context = this.context ?: return
        recyclerView.layoutManager =
            GridLayoutManager(context, context.resources.getInteger(R.integer.preview_columns))
        recyclerView.adapter = createAdapter()
    }

    protected fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no app handling the URL, is recorded to EventLogger instead of
            // crashing.
            KoinJavaComponent.get<EventLogger>(EventLogger::class.java).recordException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same container accepts new subscriptions if the view
        // is recreated.
        disposables.clear()
    }
}
