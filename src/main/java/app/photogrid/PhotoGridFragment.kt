/*
 * Shows grid options from the activity-scoped view model in a `RecyclerView` and turns a tap into
 * an editor launch. The tapped position picks a grid, which is turned into a `Collage` and logged.
 * An empty grid opens a new collage. Otherwise the code sets borders and asynchronously requests
 * an editor intent, which it starts on the main thread. The binding exists only between
 * `onCreateView` and `onDestroyView`. The adapter is created in `onCreateView` because
 * `onViewCreated` attaches it and starts observing.
 */
package app.photogrid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.FragmentTorviVexBinding
import app.scrap2.CollagePhotoScrapFactory
import collage.EditorFlow
import androidx.fragment.app.Fragment
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.util.Analytics
import com.garviria.renrenex.util.Analytics.AnalyticsEvent
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.rxutil.observeMainSingle
import editor.photopicker.PickerTabStateStore
import torvivex.GridOptionViewModel
import torvivex.createCollage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import photogrid.PhotoGridCollage
import ui.GridSpacingItemDecoration

class PhotoGridFragment : Fragment() {

    companion object {
        fun newInstance(): PhotoGridFragment = PhotoGridFragment()
    }

    private var _binding: FragmentTorviVexBinding? = null
    /**
     * Throws if read before `onCreateView` or after `onDestroyView`, so only view-lifecycle code
     * may use it.
     */
    private val binding: FragmentTorviVexBinding get() = _binding!!

    private val analytics: AnalyticsEvents by inject()
    private val editorProtocol: EditorProtocol by inject()
    private val stateStore: PickerTabStateStore by inject()
    private val photoRepository: CollagePhotoScrapFactory by inject()
    /**
     * Scoping to the activity shares one `GridOptionViewModel` instance with the activity and any
     * other fragment that scopes it the same way.
     */
    private val viewModel: GridOptionViewModel by viewModel(ownerProducer = { requireActivity() })

    private val disposables = CompositeDisposable()

    private lateinit var photoGridCollageItemAdapter: BitmapGridAdapter

    /**
     * The clicked item is ignored and the position indexes the view model's current list, so the
     * adapter must hold that list in the same order. A tap while the list is null does nothing.
     */
    private fun createItemClickListener(): (PhotoGridCollage, Int) -> Unit = { _, position ->
        viewModel.grids.value?.let { grids ->
            val photoGrid = grids[position]
            // The collage is built before the branch so that metrics are logged for both the
            // empty-grid path and the editor path.
            val collage = photoGrid.createCollage(photoRepository)
            logCollageMetrics(collage)
            if (photoGrid.grid.isEmpty()) {
                launchNewCollage()
            } else {
                openDrasaLor(collage)
            }
        }
    }

    private fun openDrasaLor(collage: Collage) {
        viewModel.photoSelection.value?.let {
            if (!it.isEmpty()) {
                Analytics.logEvent(AnalyticsEvent.AddOneScrap)
            }
        }
        // Border sizes are set on the collage's grid before the collage is handed to the editor
        // intent.
        with(collage.grid) {
            setBorderSizes(0.025f, 0.025f)
        }

        // Picker state is read only when photos are selected; otherwise null is passed to the
        // editor.
        val state = viewModel.photoSelection.value
            ?.takeIf { it.isNotEmpty() }
            ?.let { stateStore.getState() }

        // The subscription is added to `disposables`, so `onDestroyView` drops a pending intent
        // that has not started yet.
        requireContext().let { context ->
            editorProtocol.createEditorIntent(
                context,
                collage,
                EditorFlow.GRID_FLOW.label,
                state
            )
                .observeMainSingle()
                .subscribe { intent -> startActivity(intent) }
        }.addTo(disposables)
    }

    private fun launchNewCollage() {
        requireContext().let { context ->
            editorProtocol.newCollageIntent(
                context,
                gridType = ""
            )
        }.let { startActivity(it) }
    }

    private fun observeCollages() {
        // Observing with the view lifecycle stops delivery once the view is destroyed, and null
        // lists are skipped.
        viewModel.grids.observe(viewLifecycleOwner) { collages ->
            if (collages == null) return@observe
            photoGridCollageItemAdapter.setItems(collages)
        }
    }

    private fun setupRecyclerView() {
        with(binding.photoGrid) {
            // The column count comes from an integer resource, so it can differ by device
            // configuration.
            layoutManager = GridLayoutManager(
                context,
                context.resources.getInteger(R.integer.adder_fragment_gridview_column_num)
            )
            // Declares that adapter changes never change the `RecyclerView`'s own size, which lets
            // it skip a full relayout.
            setHasFixedSize(true)
            val itemDecoration =
                GridSpacingItemDecoration(
                    3,
                    16.dpToPx(),
                    true
                )
            addItemDecoration(itemDecoration)
            adapter = this@PhotoGridFragment.photoGridCollageItemAdapter
        }
    }

    private fun logCollageMetrics(collage: Collage) {
        // Counts are passed as strings; the image count uses unflagged scraps and the video count
        // uses video scraps.
        analytics.selectNewGridOutput(
            grid_name = collage.grid.gridName,
            num_of_slot = collage.grid.slotCount.toString(),
            num_of_image = collage.unflaggedScraps.size.toString(),
            num_of_video = collage.videoScraps.size.toString()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTorviVexBinding.inflate(inflater, container, false)

        // A new adapter is created with each view, so clicks never reach an adapter from a
        // destroyed view.
        photoGridCollageItemAdapter = BitmapGridAdapter(createItemClickListener(), ElroDor.forFragment(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached from the `RecyclerView` before the binding reference is
        // released.
        binding.photoGrid.adapter = null
        _binding = null
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler view must be set up first so the adapter is attached before the observer
        // pushes items into it.
        setupRecyclerView()
        observeCollages()
    }
}
