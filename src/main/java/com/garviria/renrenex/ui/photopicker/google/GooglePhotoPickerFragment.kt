/*
 * Shows Google Photos items as a selectable grid inside a photo picker, with a login screen, an
 * album spinner and loading more items on scroll. Three view models scoped to the activity drive
 * it. The selection view model holds the chosen media and the tab events, the config view model
 * receives page events, and the Google view model supplies state, albums, photos and loading
 * flags, and is built from the selection stream. LiveData observers bound to the view lifecycle
 * and Rx subscriptions held in a CompositeDisposable feed an Epoxy controller, the spinner adapter
 * and visibility toggles. Bindings exist only between onCreateView and onDestroyView.
 */
package com.garviria.renrenex.ui.photopicker.google

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.epoxy.OnModelClickListener
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.googlephotos.GooglePhotosLoginActivity
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.renrenex.ui.photopicker.PhotoBlob
import com.garviria.renrenex.ui.photopicker.toPhotoModel
import com.garviria.util.android.livedata.combineLatest
import com.garviria.util.android.livedata.setupScrollToLoadMore
import com.garviria.util.debug.checkTag
import com.garviria.util.rxutil.observeMain
import com.garviria.util.rxutil.observeUi
import com.garviria.util.rxutil.toLiveData
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import app.binding.FragmentAdderGooglePhotoBinding
import dialogs.PhotoAdderHintBinding
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import app.ui.photo.PhotoGridItemModel
import photos.Photo
import searchsource.SearchSource
import binding.ProgressBinding as LayoutProgressBinding

class GooglePhotoPickerFragment : Fragment() {
    private val analytics: AnalyticsEvents by inject()
    /**
     * Scoped to the host activity, so fragments of that activity resolving it share one instance;
     * the parameters only matter when this lookup creates it.
     */
    private val photoPickerViewModel: PhotoPickerSelectionViewModel by activityViewModel {
        parametersOf(PhotoPickerConfig().selectionConstraint, PhotoPickerConfig.SelectionMode.Multiple)
    }
    private val pickerViewModel: PhotoPickerConfigViewModel by activityViewModel()
    /**
     * First access also resolves photoPickerViewModel, because its selection stream is turned into
     * LiveData and handed to the constructor.
     */
    private val googlePhotoViewModel: GooglePhotoPickerViewModel by activityViewModel {
        parametersOf(photoPickerViewModel.selectedMediaStream.toLiveData())
    }

    // View bindings
    private var _binding: FragmentAdderGooglePhotoBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; _binding holds the actual
     * reference.
     */
    private val binding get() = _binding!!
    private var _progressBinding: LayoutProgressBinding? = null
    private val progressBinding get() = _progressBinding!!

    /**
     * Assigned in setupSpinner; the albumList observer depends on setupViews running before
     * observeViewModel.
     */
    private lateinit var spinnerAdapter: AlbumSpinnerAdapter

    /**
     * The last lambda argument is the adapter position, which PhotoBlob keeps alongside the
     * clicked photo.
     */
    private val itemClickListener =
        OnModelClickListener<PhotoGridItemModel, PhotoGridItemModel.PhotoGridItemHolder> { model, _, _, i ->
            onPhotoSelected(PhotoBlob(i, model.item))
        }

    /**
     * Created with the fragment, not the view, so it survives view recreation; its adapter is
     * reattached in setupRecyclerView.
     */
    private val photosController: GooglePhotosPickerEpoxyController =
        GooglePhotosPickerEpoxyController(itemClickListener)

    /**
     * Cleared rather than disposed in onDestroyView, so the same container can hold the next
     * view's subscriptions.
     */
    private val disposables = CompositeDisposable()

    private var loadingDialog: PhotoAdderHintBinding? = null

    /**
     * Kept as one instance so onPause can remove exactly the observer that onResume added.
     */
    private val loadingObserver = Observer<Boolean> { isLoading -> showLoading(isLoading) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdderGooglePhotoBinding.inflate(inflater, container, false)
        _progressBinding = binding.loadingBinding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        _binding = null
        _progressBinding = null
    }

    override fun onResume() {
        super.onResume()
        // Observed with the fragment as owner and removed in onPause, so loading dialogs are
        // driven only while resumed.
        googlePhotoViewModel.isLoading.observe(this, loadingObserver)
        googlePhotoViewModel.loadAlbums()
        googlePhotoViewModel.refreshPhotos()
        googlePhotoViewModel.refreshPhotos()
    }

    override fun onPause() {
        super.onPause()
        googlePhotoViewModel.isLoading.removeObserver(loadingObserver)
    }

    /**
     * Any tracked dialog is dismissed first, so true swaps in a fresh dialog and false only hides
     * it; nothing happens when detached from an activity.
     */
    private fun showLoading(show: Boolean) {
        val hostActivity = activity ?: return
        loadingDialog?.dismiss()
        if (show) {
            val dialog = PhotoAdderHintBinding.newInstance(R.string.loading, false, 0)
            dialog.show(hostActivity.supportFragmentManager, "")
            loadingDialog = dialog
        }
    }

    /**
     * setupViews must come first, since observeViewModel touches the spinner adapter it creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        observeViewModel()
        pickerViewModel.pageEvents.onViewCreated()
    }

    private fun launchLogin() {
        analytics.attemptGooglePhotosConnection()

        // The OAuth redirect scheme is the application id without underscores
        val authority = "com.garviria.renrenex.google_beta".replace("_", "")
        // If detached, the analytics event above is still recorded but no login starts.
        val context = context ?: return
        // With the application id above, the data URI becomes
        // "com.garviria.renrenex.googlebeta:/oauth2callback".
        startActivityForResult(
            Intent(
                context,
                GooglePhotosLoginActivity::class.java
            )
                .setData(Uri.parse("$authority:/oauth2callback")),
            888
        )
        // Cleared again in onActivityResult when request 888 returns, whatever the result code.
        googlePhotoViewModel.isLoading.postValue(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888) {
            googlePhotoViewModel.isLoading.postValue(false)
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful login triggers a reload; a cancelled one just drops the
                // loading flag.
                googlePhotoViewModel.refresh()
            }
        }
    }

    private fun observeViewModel() {
        googlePhotoViewModel.state.observe(viewLifecycleOwner, ::updateUiVisibility)
        // Either source changing re-emits the pair, and null values become empty lists so the
        // controller never receives null.
        googlePhotoViewModel.photoAlbums
            .combineLatest(googlePhotoViewModel.selectedPhotos) { photos, selectedPhotos ->
                photos.orEmpty() to selectedPhotos.orEmpty()
            }
            .observe(viewLifecycleOwner) { (photos, selectedPhotos) ->
                setPhotos(photos, selectedPhotos)
            }

        // Each refresh request scrolls the grid back to the top on the UI thread; the empty error
        // handler makes an error end the stream quietly.
        googlePhotoViewModel
            .refreshRequests
            .observeUi()
            .subscribe({
                binding.mediaRecyclerView.scrollTo(0, 0)
            }, { })
            .addTo(disposables)

        // Fills the spinner, which starts empty in setupSpinner.
        googlePhotoViewModel.albumList.observe(viewLifecycleOwner) {
            spinnerAdapter.setAlbums(it)
        }

        // Only events for the Google tab pass the filter.
        photoPickerViewModel
            .tabEvents
            .filter { it == SearchSource.GOOGLE }
            .observeMain()
            .subscribe {
                // Page events are notified before the shared view model hears this tab has saved
                // its state, which lets the selection through.
                pickerViewModel.pageEvents.onGoogleTabSelected()
                photoPickerViewModel.onSessionStateSaved(SearchSource.GOOGLE)
            }
            .addTo(disposables)
    }

    private fun onPhotoSelected(photoBlob: PhotoBlob) {
        // Converts the position and photo into the picker's model and toggles it in the shared
        // selection, which flows back through selectedPhotos.
        val item = photoBlob.toPhotoModel()
        photoPickerViewModel.toggleMedia(item)
    }

    private fun setPhotos(
        photos: List<Photo>,
        selectedPhotos: List<ImageInfo>
    ) {
        // Passing the selection alongside the photos lets the controller mark which grid items are
        // chosen.
        photosController.setData(photos, selectedPhotos)
    }

    private fun setupSpinner() {
        val spinner = binding.albumSpinner
        spinnerAdapter = AlbumSpinnerAdapter(spinner.context, ArrayList())
        spinner.adapter = spinnerAdapter
        spinner.setSelection(AdapterView.INVALID_POSITION)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A null item is ignored; otherwise the album id is posted, and the view model
                // reacts to it.
                val album = spinnerAdapter.getItem(position) ?: return
                googlePhotoViewModel.selectedAlbumId.postValue(album.albumId)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    private fun setupViews() {
        binding.loginButton.setOnClickListener {
            launchLogin()
        }
        setupRecyclerView()
        setupSpinner()
    }

    /**
     * Each state maps to a set of visible views: EMPTY shows the photo group with layoutNoPhotos
     * but hides the grid, EMPTY_LOADING shows the group with the progress view, and NO_INTERNET or
     * LOGIN hide the group entirely.
     */
    private fun updateUiVisibility(state: GooglePhotoPickerViewModel.PickerState) {
        binding.layoutNoConnection.isVisible = state == GooglePhotoPickerViewModel.PickerState.NO_INTERNET
        binding.layoutLogin.isVisible = state == GooglePhotoPickerViewModel.PickerState.LOGIN
        binding.photoListGroup.isVisible =
            state == GooglePhotoPickerViewModel.PickerState.PHOTO_LIST ||
                    state == GooglePhotoPickerViewModel.PickerState.EMPTY ||
                    state == GooglePhotoPickerViewModel.PickerState.EMPTY_LOADING
        binding.mediaRecyclerView.isVisible = state == GooglePhotoPickerViewModel.PickerState.PHOTO_LIST
        binding.layoutNoPhotos.isVisible = state == GooglePhotoPickerViewModel.PickerState.EMPTY
        progressBinding.root.isVisible = state == GooglePhotoPickerViewModel.PickerState.EMPTY_LOADING
    }

    private fun setupRecyclerView() {
        binding.mediaRecyclerView.apply {
            adapter = photosController.adapter
            layoutManager =
                GridLayoutManager(
                    context,
                    context.resources.getInteger(R.integer.adder_fragment_gridview_column_num)
                )
            this.addItemDecoration(
                ItemInsetsDecoration(
                    context.resources.getDimensionPixelSize(R.dimen.adder_fragment_staggered_grid_view_spacing)
                )
            )
            // Scrolling through the helper calls refreshPhotos, which is how further items are
            // requested; 50 is the helper's argument.
            setupScrollToLoadMore(50) {
                googlePhotoViewModel.refreshPhotos()
            }
            // No item animator, so the grid changes without animations when the controller
            // rebuilds after data or selection updates.
            itemAnimator = null
        }
    }

    companion object {
        private val TAG = checkTag("GooglePhotoPickerFragment")
    }
}
