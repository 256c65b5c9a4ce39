/*
 * On each resume the tab reads the Facebook login state, switches between the sign-in hint and the
 * album list, and fetches albums while the adapter holds none. An album tap starts the photo list
 * with the current selection and the constraint, and a RESULT_OK result goes to the shared
 * selection view model. Both view models are scoped to the activity, so the selection is shared
 * with the rest of the host activity. The binding exists only between onCreateView and
 * onDestroyView, and the tab-event subscription is cleared along with the view.
 */
package com.garviria.renrenex.ui.photopicker.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentAdderFacebookAlbumsBinding
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.renrenex.ui.photopicker.facebook.photos.FbPhotoListActivity
import com.garviria.renrenex.util.FbJsonParser
import com.garviria.util.rxutil.observeMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import login.LoginHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.parameter.parametersOf
import searchsource.SearchSource

/**
 * The picker's Facebook tab. Until the user has signed in to Facebook it shows the sign-in hint,
 * whose button starts the Facebook login; once signed in, it lists the user's albums. An album
 * opens its photo grid (FbPhotoListActivity), whose picked photos become the picker's selection.
 */
class FacebookPhotoPickerFragment : Fragment(), FbAlbumAdapter.FbAlbumClickListener {

    private val analytics: AnalyticsEvents by inject()
    private val loginHelper = LoginHelper()
    private val photoPickerViewModel: PhotoPickerSelectionViewModel by activityViewModel {
        // These parameters apply only if this fragment is the first to create the activity-scoped
        // view model; an instance that already exists is returned as it is.
        parametersOf(PhotoPickerConfig().selectionConstraint, PhotoPickerConfig.SelectionMode.Multiple)
    }
    private val pickerViewModel: PhotoPickerConfigViewModel by activityViewModel()

    private var _binding: FragmentAdderFacebookAlbumsBinding? = null
    /**
     * This is non-null only between onCreateView and onDestroyView; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!
    private val disposables = CompositeDisposable()
    /**
     * A new adapter replaces this in each onViewCreated, and updateLoginState loads albums only
     * while its item count is 0.
     */
    private var albumAdapter: FbAlbumAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdderFacebookAlbumsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.photoAdderHint) {
            hintAction.setText(R.string.grid_facebook_login)
            progressBar.isVisible = false
            hintAction.setOnClickListener {
                analytics.facebookLoginPhotoPicker()
                // onActivityResult ignores REQUEST_FACEBOOK_LOGIN, so the new login state is
                // picked up by updateLoginState in onResume.
                loginHelper.login(requireActivity(), REQUEST_FACEBOOK_LOGIN, "photo picker")
            }
        }
        albumAdapter = FbAlbumAdapter(requireContext(), this)
        binding.list.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.list.setAdapter(albumAdapter)

        // The picked Facebook photos are saved as the selection once this tab answers.
        photoPickerViewModel.tabEvents
            .filter { it == SearchSource.FACEBOOK }
            .observeMain()
            .subscribe { photoPickerViewModel.onSessionStateSaved(SearchSource.FACEBOOK) }
            .addTo(disposables)
    }

    override fun onResume() {
        super.onResume()
        // The sign-in may have changed while the tab was away (the login screen is an activity).
        updateLoginState()
    }

    private fun updateLoginState() {
        // For example, when connected with an empty adapter, the tab shows the list and fetches.
        // When connected with albums already listed, it only toggles visibility. When signed out,
        // it shows the hint and hides the list without emptying it.
        val connected = loginHelper.connected
        binding.photoAdderHint.root.isVisible = !connected
        binding.list.isVisible = connected
        // A null albumAdapter makes itemCount == 0 false, so no load starts without an adapter.
        if (connected && albumAdapter?.itemCount == 0) loadAlbums()
    }

    /**
     * The albums of the user the picker names ("me"), from the Graph API.
     */
    private fun loadAlbums() {
        // Without an fb_user_id argument the path becomes me/albums, which is the signed-in user's
        // own albums.
        val userId = arguments?.getString("fb_user_id") ?: "me"
        // The callback reads albumAdapter when the reply arrives, so it fills whichever adapter
        // the current view holds. A null raw response leaves the list as it was.
        val request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "$userId/albums") { response ->
            response.rawResponse?.let { albumAdapter?.setAlbums(FbJsonParser.parseAlbums(it)) }
        }
        request.parameters = Bundle().apply { putString("fields", "id,name,count,picture") }
        // The request is asynchronous, so loadAlbums returns with the adapter still empty, and a
        // resume before the reply arrives sends the request again.
        request.executeAsync()
    }

    override fun onAlbumClick(albumId: String) {
        // The photo list receives the album id, a copied list of the current selection and the
        // selection constraint, so it starts from what is already picked.
        val intent = Intent(requireContext(), FbPhotoListActivity::class.java)
            .putExtra("extra_album", albumId)
            .putParcelableArrayListExtra("extra_media_list", ArrayList(photoPickerViewModel.selectedMediaList))
            .putExtra("extra_media_selection_constraint", pickerViewModel.config.selectionConstraint)
        startActivityForResult(intent, REQUEST_FACEBOOK_PHOTOS)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and results that are not OK go no further than the super call.
        if (requestCode == REQUEST_FACEBOOK_PHOTOS && resultCode == Activity.RESULT_OK) {
            // A missing intent or extra ends the handling without touching the selection.
            val photos = data?.getParcelableArrayListExtra<ImageInfo>("extra_facebook_photo") ?: return
            photoPickerViewModel.onFacebookPhotosLoaded(photos)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing instead of disposing keeps the CompositeDisposable usable for the subscriptions
        // of the next view.
        disposables.clear()
        _binding = null
    }

    private companion object {
        /**
         * These are the request codes of the two startActivityForResult calls; only
         * REQUEST_FACEBOOK_PHOTOS is acted on in onActivityResult.
         */
        const val REQUEST_FACEBOOK_LOGIN = 64206
        const val REQUEST_FACEBOOK_PHOTOS = 64207
    }
}
