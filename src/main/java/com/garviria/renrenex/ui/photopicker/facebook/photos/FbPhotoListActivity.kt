/*
 * Shows the photos of one Facebook album in a paged grid and lets the user pick some, sending the
 * picked ImageInfo list back to the caller. onCreate reads the starting selection and the
 * selection constraint from the intent extras. It then sets up the toolbar and grid, and starts
 * observing the view model's photos LiveData. Each successful page either fills the grid or is
 * appended to it, and paging stays on only while a next paging token exists. Taps arrive through
 * the adapter's listener callbacks and update selectedPhotos, which also drives the enabled state
 * and count of the done menu item.
 */
package com.garviria.renrenex.ui.photopicker.facebook.photos

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.garviria.renrenex.activities.BaseActivity
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.android.ext.showLongToast
import com.garviria.util.android.ext.showShortToast
import com.garviria.widget.recyclerview.ItemInsetsDecoration
import com.garviria.widget.view.CheckableImageView
import com.malinskiy.superrecyclerview.OnMoreListener
import com.malinskiy.superrecyclerview.SuperRecyclerView
import app.binding.ActivityPhotosBinding
import dialog.AlertDialogFragment
import app.extras.StringExtraDelegate
import logging.EventLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FbPhotoListActivity : BaseActivity(), DialogInterface.OnClickListener,
    PhotoGridAdapter.PhotoSelectionListener {
    private lateinit var binding: ActivityPhotosBinding

    private lateinit var gridView: SuperRecyclerView

    private var photoAdapter: PhotoGridAdapter? = null

    private var doneView: View? = null
    private var doneIconView: View? = null
    private var checkedNumberView: TextView? = null

    private lateinit var selectionConstraint: PhotoPickerConfig.SelectionConstraint
    /**
     * The current selection, seeded from extra_media_list and returned under extra_facebook_photo.
     * toggleSelection adds and removes entries by ImageInfo equality, while onPhotoBound matches
     * them by thumbnailImageUrl.
     */
    private var selectedPhotos = ArrayList<ImageInfo>()

    private val albumId by StringExtraDelegate(KEY_ALBUM, "0")

    /**
     * Koin's viewModel delegate is lazy, so albumId is first read when observeViewModel touches
     * viewModel, after the intent is in place.
     */
    private val viewModel: FBPhotoListViewModel by viewModel { parametersOf(albumId) }

    /**
     * Sets the result code before showing the dialog, so the code is already set when the dialog's
     * button calls onClick and finishes. No data intent is attached on this path.
     */
    private fun showError(throwable: Throwable) {
        ServiceLocator.get<EventLogger>().logException(throwable)
        if (throwable is FBPhotoListViewModel.FacebookReauthorizeException) {
            // Result code telling the caller that Facebook needs re-authorization
            setResult(300)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }

        ScreenUtils.showDialogFragment(
            this,
            AlertDialogFragment.newInstance(
                title = "",
                message = getString(R.string.an_error_occurred),
                buttonText = getString(R.string.yes),
                listener = this
            ),
            "fbphotolist-error-dialog"
        )
    }

    private fun finishWithResult(resultCode: Int) {
        val intent = Intent()
        // Every exit through here carries the selection, including the cancel results from back
        // and home.
        intent.putParcelableArrayListExtra("extra_facebook_photo", selectedPhotos)
        setResult(resultCode, intent)
        finish()
    }

    private fun readExtras(extras: Bundle) {
        // A missing list becomes an empty list, and a missing constraint becomes the default built
        // by FACTORY.
        selectedPhotos = extras.getParcelableArrayList("extra_media_list") ?: ArrayList()

        selectionConstraint = extras.getParcelable("extra_media_selection_constraint")
            ?: PhotoPickerConfig.SelectionConstraint.FACTORY.create()
    }

    private fun setupGrid() {
        photoAdapter = PhotoGridAdapter(this, this)

        val numColumns = resources.getInteger(R.integer.adder_fragment_gridview_column_num)
        val layoutManager = GridLayoutManager(this, numColumns)

        gridView = binding.gridviewPhotos
        gridView.setLayoutManager(layoutManager)
        gridView.recyclerView.setHasFixedSize(true)
        gridView.addItemDecoration(
            ItemInsetsDecoration(
                gridView.resources.getDimensionPixelSize(R.dimen.adder_fragment_gridview_vertical_spacing)
            )
        )
        gridView.setAdapter(photoAdapter)
        // The three position arguments are ignored; each trigger simply asks the view model for
        // the next page.
        gridView.setupMoreListener(
            OnMoreListener { overallItemsCount: Int, itemsBeforeMore: Int, maxLastVisiblePosition: Int ->
                viewModel.loadMore()
            },
            1
        )
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(title)
    }

    private fun observeViewModel() {
        viewModel.photos.observe(
            this,
            Observer {
                when (it) {
                    is FBPhotoListViewModel.Resource.Error -> {
                        showError(it.throwable)
                    }
                    is FBPhotoListViewModel.Resource.Success -> {
                        val result = it.data
                        val photos: List<ImageInfo> = result.first
                        val nextPagingToken: String? = result.second
                        // Child 1 already showing means an earlier page is on screen, so the new
                        // photos are appended. For example, a second page of 25 after a first of
                        // 25 gives 50 cells. Otherwise this is the first page: the switcher flips
                        // to the grid and the photos replace whatever the adapter held.
                        if (binding.viewswitcher.displayedChild == 1) {
                            gridView.hideMoreProgress()
                            photoAdapter?.addPhotos(photos)
                        } else {
                            binding.viewswitcher.displayedChild = 1
                            photoAdapter?.replacePhotos(photos)
                        }
                        // A null or empty token marks the last page and turns further loading off.
                        gridView.setCanLoadMore(!TextUtils.isEmpty(nextPagingToken))
                        photoAdapter?.notifyDataSetChanged()
                    }
                }
            }
        )
        // Requested only after the observer is attached, so the first page is delivered to it.
        viewModel.loadMore()
    }

    private fun toggleSelection(
        checkableImageView: CheckableImageView,
        photo: ImageInfo,
        select: Boolean
    ) {
        if (select) {
            selectedPhotos.add(photo)
        } else {
            selectedPhotos.remove(photo)
        }

        // The view is updated after the list, so the check mark always matches selectedPhotos.
        checkableImageView.setChecked(select)

        updateDoneState()
    }

    private fun updateDoneState() {
        val count = selectedPhotos.size
        // Zero selected disables the done views. Three selected enables them and shows "3".
        val enabled = count > 0

        doneView?.isEnabled = enabled
        doneIconView?.isEnabled = enabled
        checkedNumberView?.isEnabled = enabled
        checkedNumberView?.text = "$count"
    }

    override fun onPhotoClicked(
        checkableImageView: CheckableImageView,
        photo: ImageInfo,
        position: Int
    ) {
        // Only adding a photo is limited. The first callback receives a value whose message, if
        // any, is shown as a toast and the photo stays unchecked. The second callback checks the
        // photo. Unchecking is never blocked.
        if (!checkableImageView.isChecked) {
            PhotoPickerSelectionViewModel.checkSelectionLimit(selectedPhotos, selectionConstraint)
                .subscribe(
                    {
                        it.getMessage(this)?.let { message -> showShortToast(message) }
                    },
                    {
                        toggleSelection(checkableImageView, photo, true)
                    }
                )
        } else {
            toggleSelection(checkableImageView, photo, false)
        }
    }

    /**
     * Recycled cells get their check state back from the list. Matching by thumbnail URL also
     * marks photos passed in through the extras as checked, even when they are different
     * instances.
     */
    override fun onPhotoBound(checkableImageView: CheckableImageView, photo: ImageInfo) {
        checkableImageView.setChecked(
            selectedPhotos.any { it.thumbnailImageUrl == photo.thumbnailImageUrl }
        )
    }

    override fun onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    /**
     * The error dialog is the only dialog using this listener; its button just closes the screen
     * and keeps the result set in showError.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotosBinding.inflate(layoutInflater).also { setContentView(it.root) }
        // Without extras the screen closes at once. The lateinit fields stay unset, which is why
        // onDestroy checks gridView.
        val extras = intent.extras ?: run {
            finish()
            return
        }

        // Checked before anything is read or loaded, so an offline start never creates the view
        // model.
        if (!AppHolder.displayInfo.isNetworkAvailable()) {
            showLongToast(R.string.no_internet_connection)
            finish()
            return
        }

        readExtras(extras)

        setupActionBar()
        setupGrid()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_fb_photos, menu)
        val menuItem = menu.findItem(R.id.menuitem_done)
        val actionView = MenuItemCompat.getActionView(menuItem)
        // The done views start disabled. updateDoneState then syncs them, since the selection from
        // the extras may already hold photos when the menu is built.
        doneView = actionView.findViewById<View?>(R.id.action_done)?.apply {
            this.isEnabled = false
        }
        // The custom action view takes the clicks, so they are forwarded to onOptionsItemSelected
        // by hand to reach the done branch.
        doneView?.setOnClickListener { v: View? -> onOptionsItemSelected(menuItem) }
        doneIconView = actionView.findViewById(R.id.icon_done)
        doneIconView?.isEnabled = false
        checkedNumberView = (actionView.findViewById<View>(R.id.checked_number) as TextView).apply {
            this.isEnabled = false
        }
        updateDoneState()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate may finish early, before the grid is set up
        if (::gridView.isInitialized) {
            gridView.removeMoreListener()
            gridView.clear()
        }
        photoAdapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Done is the only path that returns RESULT_OK.
            R.id.menuitem_done -> finishWithResult(Activity.RESULT_OK)
            android.R.id.home -> finishWithResult(Activity.RESULT_CANCELED)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        private const val KEY_ALBUM = "extra_album"
    }
}
