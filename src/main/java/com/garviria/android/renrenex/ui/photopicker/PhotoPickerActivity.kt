/*
 * Hosts a tabbed photo picker with gallery and Facebook pages, an optional Google Photos page and
 * a camera shortcut, then passes the chosen photos on as the configured target requires. The
 * config comes in as an intent extra and feeds a chain of Koin view models: the config view model
 * supplies selection limits to the picker view model, and the picker view model's photo repository
 * is passed to the Google photo view model. Done, skip, camera and addPhotos selections all go
 * through importPhotos, which registers Google URLs, prepares the photos off the main thread and
 * then calls finishWithPhotos. Back presses and button clicks run through Rx streams held in one
 * CompositeDisposable, which onDestroy disposes. The selection is seeded from the shared
 * PhotoSelectionStackManager on create and cleared from it on exit.
 */
package com.garviria.android.renrenex.ui.photopicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.garviria.android.photopicker.gallery.GalleryPhotoPickerFragment
import com.garviria.android.photopicker.model.PhotoPickerConfig
import com.garviria.android.photopicker.repository.PhotoPickerViewModel
import com.garviria.android.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.android.renrenex.activities.BaseActivity
import com.garviria.android.renrenex.activities.PhotoProtoActivity
import com.garviria.android.renrenex.controller.PhotoSelectionStackManager
import com.garviria.android.renrenex.model.PhotoInfo
import com.garviria.android.renrenex.model.PictureFiles
import com.garviria.android.renrenex.presentation.superpicker.view.SuperPickerActivity
import com.garviria.android.renrenex.source.ImageSource
import com.garviria.android.renrenex.ui.photopicker.facebook.FacebookPhotoPickerFragment
import com.garviria.android.renrenex.ui.photopicker.google.GooglePhotoPickerFragment
import com.garviria.android.renrenex.ui.photopicker.google.GooglePhotoViewModel
import com.garviria.android.renrenex.util.AnalyticsTracker
import com.garviria.android.renrenex.util.Defaults
import com.garviria.android.renrenex.view.adapters.TabPagerAdapter
import com.garviria.lib.googlephotos.GooglePhotosUrlStore
import com.garviria.renrenex.google_beta.R
import com.garviria.widget.delegate.ActivityArgument
import com.common.rx.event.Signal
import com.jakewharton.rxbinding2.view.RxView
import com.renrenex.domain.event.photo.PickedPhotoLogger
import com.renrenex.domain.flow.ContextUtils
import com.renrenex.domain.flow.FlowManager
import com.renrenex.domain.model.FlowType
import com.renrenex.tracking.EventTracker
import com.renrenex.util.ComponentHolder
import com.renrenex.util.ImageUtils
import com.garviria.util.ServiceLocator
import com.renrenex.util.analytics.EventLogger
import com.renrenex.util.config.ConfigRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_photo_thumbnail_picker.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Used as the proxy of the adder page
 */
class PhotoPickerActivity : BaseActivity() {

    /**
     *  -----------------------------
     *  Properties
     *  -----------------------------
     */

    private val disposables = CompositeDisposable()

    /**
     * Keyed by the same extra name that createPickerIntent writes, so the two strings must stay in
     * sync.
     */
    private val photoPickerConfig: PhotoPickerConfig by ActivityArgument("params_photo_picker_config", PhotoPickerConfig())

    /**
     * Resolved on first use; photoPickerViewModel reads its config, so this one is always created
     * first.
     */
    private val configViewModel: PhotoPickerConfigViewModel by viewModel { parametersOf(photoPickerConfig) }
    private val photoPickerViewModel: PhotoPickerViewModel
            by viewModel {
                // Maximum is passed before minimum, and this order must match the view model's
                // parameter order.
                parametersOf(
                        configViewModel.config.maxSelectionCount,
                        configViewModel.config.minSelectionCount
                )
            }
    /**
     * Gets the picker view model's photo repository, so Google photo preparation works on the same
     * repository that holds the selection.
     */
    private val googlePhotoViewModel: GooglePhotoViewModel by viewModel { parametersOf(photoPickerViewModel.photoRepository) }

    /**
     * Both the system back press and the toolbar back button emit here; one subscriber in
     * bindClickListeners logs the current flow and exits.
     */
    private val backPressSubject: Subject<Any> = PublishSubject.create()

    private val tracker: EventTracker = ServiceLocator.get(EventTracker::class.java)
    private val analytics: EventLogger = ServiceLocator.get(EventLogger::class.java)

    /**
     * File Uri of the picture the camera was asked to write. openCamera sets it and onCameraResult
     * clears it once the photo is built.
     */
    private var pendingPhotoUri: Uri? = null

    /**
     * Assigned in setupViewPager during onCreate and removed again in onDestroy.
     */
    private lateinit var onPageChangeListener: ViewPager.OnPageChangeListener

    /**
     *  -----------------------------
     *  Public API
     *  -----------------------------
     */

    fun addPhotos(photos: List<PhotoInfo>?) {
        // A null list is ignored. An empty list still goes on to merge with the current selection.
        photos ?: return
        val adderList = photoPickerViewModel.selectedPhotoList
        // New photos go first, then the existing selection, with no de-duplication; 2 new plus 3
        // selected gives 5 photos, new ones first.
        val newList = ArrayList<PhotoInfo>()
        newList.addAll(photos)
        newList.addAll(adderList)
        // Returns only when both lists are empty. The skip button, by contrast, calls importPhotos
        // directly with an empty list.
        if (newList.isEmpty()) {
            return
        }
        importPhotos(newList)
    }

    fun importPhotos(photos: List<PhotoInfo>) {
        registerGooglePhotoUrls(photos)
        // ignoreElement keeps only completion or failure, so finishWithPhotos receives the
        // original list, not the prepared value.
        val result = googlePhotoViewModel.preparePhotos(photos).ignoreElement()
        // Preparation runs on the IO scheduler and the result comes back on the main thread,
        // because finishWithPhotos sets results and starts activities.
        val disposable = result.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                finishWithPhotos(photos)
            }, {
                // On failure the activity stays open with its selection, so the user can try
                // again.
                analytics.logException(it)
                Toast.makeText(this, R.string.error_loading_images, Toast.LENGTH_SHORT).show()
            })
        // Tracked so that onDestroy cancels preparation still in flight and no callback reaches a
        // destroyed activity.
        disposables.add(disposable)
    }

    fun exitPicker() {
        // Calls super.onBackPressed instead of onBackPressed, because the override only re-emits
        // into backPressSubject, whose subscriber calls this method again.
        PhotoSelectionStackManager.getInstance().clear()
        super.onBackPressed()
    }

    /**
     *  -----------------------------
     *  Override
     *  -----------------------------
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setupUi, because the synthetic view properties used there look up views
        // in this layout.
        setContentView(R.layout.activity_photo_thumbnail_picker)
        restoreSelection()
        setupUi(savedInstanceState)
        observeCameraNavigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the camera request is handled here; every other request code goes to the base
        // class.
        when (requestCode) {
            REQUEST_OPEN_CAMERA -> {
                onCameraResult(resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * super.onBackPressed is deliberately not called here; exitPicker calls it once the signal has
     * been handled.
     */
    override fun onBackPressed() {
        // Disable fragment back press, handle it here.
        // Every back press event passes a Signal to backPressSubject stream.
        backPressSubject.onNext(Signal.INSTANCE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // viewPager is nullable synthetic access, so removal is skipped if the view is gone.
        viewPager?.removeOnPageChangeListener(onPageChangeListener)
        disposables.dispose()
    }

    /**
     *  -----------------------------
     *  Util
     *  -----------------------------
     */

    /**
     * Imports the photo returned by the camera
     */
    private fun onCameraResult(resultCode: Int, data: Intent?) {
        // Any result code other than RESULT_OK is ignored without a message, and pendingPhotoUri
        // stays set.
        if (resultCode == Activity.RESULT_OK) {
            try {
                val photoFeedback =
                    buildPhotoInfo(resolveResultUri(data), this)
                val photoList = ArrayList<PhotoInfo>()
                photoList.add(photoFeedback)
                // Cleared only after the PhotoInfo is built. If building throws, the Uri stays
                // set.
                pendingPhotoUri = null

                importPhotos(photoList)
            } catch (e: PictureFiles.PictureException) {
                analytics.logException(e)
                Toast.makeText(
                    this,
                    "Sorry, failed to insert the photo from Camera.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Resolves the Uri of the photo returned by the camera
     */
    @Throws(PictureFiles.PictureException::class)
    private fun resolveResultUri(data: Intent?): Uri {
        // Tries three sources in order: the file given to the camera through EXTRA_OUTPUT, then
        // the intent's data Uri, then a Bitmap in the "data" extra. If none is found, it throws
        // PictureException.
        val photoUri = pendingPhotoUri
        if (photoUri != null) {
            // Asks the media scanner to index the new file so it shows up in galleries; the call
            // is asynchronous and has no callback.
            MediaScannerConnection.scanFile(this, arrayOf(photoUri.path), null, null)
            return pendingPhotoUri as Uri
        }

        if (data == null) {
            throw PictureFiles.PictureException("")
        }

        val imageUri = data.data
        if (imageUri != null) {
            return imageUri
        }

        // Fall back to the bitmap passed in the "data" extra
        if (!data.hasExtra("data")) {
            throw PictureFiles.PictureException("")
        }
        val bitmap = data.extras?.get("data") as Bitmap?
            ?: throw PictureFiles.PictureException("")
        // The thumbnail-sized bitmap is written to a private PNG file, and that file's Uri stands
        // in for the photo.
        return Uri.fromFile(PictureFiles.savePrivatePicture(bitmap, "png"))
    }

    private fun restoreSelection() {
        // Takes the selection kept in the shared stack manager, which exitPicker clears.
        val photoList = PhotoSelectionStackManager.getInstance().photoList
        photoPickerViewModel.setSelectedPhotos(photoList.duplicateList())
    }

    private fun setupUi(savedInstanceState: Bundle?) {
        setupViewPager(savedInstanceState)
        bindClickListeners()
    }

    private fun setupViewPager(savedInstanceState: Bundle?) {
        val adapter = TabPagerAdapter(this, 1)

        // Each tab gets its own Bundle; the variable is only reused as a holder.
        var args: Bundle

        args = Bundle()
        // Tab order fixes the positions that onPageSelected switches on: gallery 0, Facebook 1,
        // Google 2.
        adapter.addTab(getString(R.string.photo_tab_gallery), GalleryPhotoPickerFragment::class.java.name, args, "tag_adder_gallery")

        args = Bundle().apply {
            putString("fb_user_id", "")
            putBoolean("key_show_friend_album", true)
        }
        adapter.addTab(getString(R.string.photo_tab_facebook), FacebookPhotoPickerFragment::class.java.name, args, "tag_adder_facebook")

        // The Google tab is added only when the app config enables it, so position 2 exists only
        // then.
        if (isGooglePhotosEnabled()) {
            args = Bundle()
            adapter.addTab(getString(R.string.photo_tab_google), GooglePhotoPickerFragment::class.java.name, args, "tag_adder_google_photos")
        }

        viewPager?.adapter = adapter
        // With a limit of 2, all three pages stay alive, so swiping between tabs does not rebuild
        // fragments.
        viewPager?.offscreenPageLimit = 2

        onPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        AnalyticsTracker.logPhotoTabSelected("Gallery")
                        titleTextView?.text = getString(R.string.photos_from_gallery)
                    }
                    1 -> {
                        AnalyticsTracker.logPhotoTabSelected("Facebook")
                        // Only warns when offline; the Facebook tab still opens.
                        if (!ContextUtils.isNetworkAvailable(this@PhotoPickerActivity)) {
                            ContextUtils.showToast(
                                this@PhotoPickerActivity,
                                R.string.no_internet_connection,
                                Toast.LENGTH_LONG
                            )
                        }
                        titleTextView?.text = getString(R.string.photos_from_facebook)
                    }
                    2 -> {
                        AnalyticsTracker.logPhotoTabSelected("google photos")
                        titleTextView?.text = getString(R.string.photos_from_google)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }

        viewPager?.addOnPageChangeListener(onPageChangeListener)
        tabLayout.setupWithViewPager(viewPager)

        // Set by hand because onPageSelected does not fire for the page shown first.
        titleTextView?.text = getString(R.string.photos_from_gallery)
    }

    private fun isGooglePhotosEnabled(): Boolean {
        // Read once, during tab setup; a later config change does not alter the tabs of this
        // instance.
        return ComponentHolder.get(ConfigRepository::class.java).getAppConfig().isGooglePhotosEnabled()
    }

    // Show the skip button or the number of selected photos.
    private fun updateSelectionState(numberSelected: Int) {
        // Zero selected uses the done-button mode from the config. For example, 3 selected shows
        // the count with the button enabled. A negative count throws.
        when {
            numberSelected == 0 -> {
                when (configViewModel.config.doneButtonMode) {
                    PhotoPickerConfig.DoneButtonMode.ENABLE_SKIP -> {
                        showSkipButton()
                    }
                    PhotoPickerConfig.DoneButtonMode.ENABLE_DONE_WITHOUT_SELECTION -> {
                        showSelectionCount(0, true)
                    }
                    PhotoPickerConfig.DoneButtonMode.DISABLE_DONE_WITHOUT_SELECTION -> {
                        showSelectionCount(0, false)
                    }
                }
            }
            numberSelected > 0 -> {
                showSelectionCount(numberSelected, true)
            }
            else -> {
                throw IllegalArgumentException("selected photo number < 0")
            }
        }
    }

    private fun observeCameraNavigation() {
        // Every openCameraEvent emission opens the camera; the subscription ends in onDestroy.
        disposables.add(photoPickerViewModel.openCameraEvent.subscribe {
            openCamera()
        })
    }

    fun openCamera() {
        try {
            // The plain file Uri is kept for resolveResultUri, while the camera app gets a
            // FileProvider content Uri, because it runs in another process.
            val pictureFile = PictureFiles.createPictureFile("Photo", "jpg")
            pendingPhotoUri = Uri.fromFile(pictureFile)
            var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val photoURI: Uri = FileProvider.getUriForFile(
                this,
                Defaults.RENRENEX_FILE_PROVIDER_AUTHORITY,
                pictureFile
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

            // Read and write access is granted to every activity that can handle the capture
            // intent, since the user may pick any of them.
            val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivityForResult(intent, REQUEST_OPEN_CAMERA)
        } catch (e: Throwable) {
            Toast.makeText(
                this,
                R.string.image_source_failed_to_start,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun launchPhotoProtoActivity() {
        // Launches through FlowManager with its current flow, used when the magic-collage target
        // receives no photos.
        val intent = PhotoProtoActivity.createIntent(this, FlowManager.getInstance().getCurrentFlow())
        FlowManager.getInstance().launch(this, intent)
    }

    private fun launchComposeEditor(photos: ArrayList<PhotoInfo>) {
        val feature = FlowManager.getInstance()
        val intent = Intent(this, PhotoProtoActivity::class.java)
            .setAction("com.garviria.renrenex.action.compose")
            .putExtra("params_photo_infos", photos)
        feature.launch(this, intent)
    }

    private fun launchSuperPicker(photos: ArrayList<PhotoInfo>) {
        // Started directly rather than through FlowManager, and this activity is not finished
        // here.
        startActivity(Intent(this, SuperPickerActivity::class.java)
            .putExtra("params_photo_infos", photos))
    }

    private fun registerGooglePhotoUrls(photos: List<PhotoInfo>) {
        for (photo in photos) {
            // Only URLs that ImageSource classifies as GOOGLE are registered, each paired with its
            // thumbnail URL.
            if (ImageSource.fromUrl(photo.sourceUrl()) == ImageSource.GOOGLE) {
                GooglePhotosUrlStore.register(photo.sourceUrl(),
                    photo.thumbnailUrl())
            }
        }
    }

    private fun finishWithPhotos(photos: List<PhotoInfo>) {
        // Copied into an ArrayList because the intent extras and launch methods take that type.
        val candidate = ArrayList(photos)

        val target = configViewModel.config.target
        // A null or empty target returns the list as RESULT_OK and finishes. The two named
        // targets, compared ignoring case, launch the next screen without finishing. Any other
        // target does nothing.
        when {
            target.isNullOrEmpty() -> {
                setResult(Activity.RESULT_OK, Intent().putExtra("params_photo_infos", candidate))
                finish()
            }
            target.equals("magic_collage_picker", ignoreCase = true) -> {
                if (candidate.size > 0) {
                    PickedPhotoLogger.logPickedPhotos(tracker, candidate)

                    // Launch super picker
                    launchSuperPicker(candidate)
                } else {
                    // If no photo was selected then we will re-launch Photo Proto
                    launchPhotoProtoActivity()
                }
            }
            target.equals("collage_editor", ignoreCase = true) -> {
                launchComposeEditor(candidate)
            }
        }
    }

    private fun showSelectionCount(numberSelected: Int, enable: Boolean) {
        // Hides skip and shows done; enable sets the state of the text, the frame and the image
        // together.
        skip_button?.visibility = View.GONE
        done_button?.visibility = View.VISIBLE
        doneTextView?.isEnabled = enable
        doneTextView?.text = String.format(Locale.ENGLISH, "", numberSelected)
        doneSkipFrameLayout?.isEnabled = enable
        deleteDoneImageView?.isEnabled = enable
    }

    private fun showSkipButton() {
        skip_button?.visibility = View.VISIBLE
        done_button?.visibility = View.GONE
    }

    /**
     * Each subscription is added to disposables through also, so the CheckResult warning does not
     * apply.
     */
    @SuppressLint("CheckResult")
    private fun bindClickListeners() {
        // click done button
        RxView.clicks(done_button).throttleFirst(150L, TimeUnit.MILLISECONDS)
                .subscribe { importPhotos(photoPickerViewModel.selectedPhotoList) }.also { disposables.add(it) }

        // click skip button
        RxView.clicks(skip_button).throttleFirst(150L, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Skip is logged only for the magic-picker and grid flows; other flows skip
                    // the log but still import an empty list.
                    when {
                        FlowManager.getInstance().isCurrentFlow(FlowType.MAGIC_PICKER.flowName) -> {
                            analytics.logEvent("Pick photo - Skip", "from", "magic")
                        }
                        FlowManager.getInstance().isCurrentFlow(FlowType.GRID.flowName) -> {
                            analytics.logEvent("Pick photo - Skip", "from", "grid")
                        }
                    }

                    // Forward an empty list
                    importPhotos(emptyList())
                }
                .also { disposables.add(it) }

        // Not throttled, so every back signal logs the event and calls exitPicker.
        backPressSubject.subscribe {
            when {
                FlowManager.getInstance().isCurrentFlow(FlowType.GRID.flowName) -> {
                    AnalyticsTracker.logTorviVexBackPressed()
                }
                FlowManager.getInstance().isCurrentFlow(FlowType.MAGIC_PICKER.flowName) -> {
                    AnalyticsTracker.logMagicPickerBackPressed()
                }
            }

            exitPicker()
        }.also { disposables.add(it) }

        // The toolbar back button takes the same path as the system back press.
        backButton.setOnClickListener {
            backPressSubject.onNext(Signal.INSTANCE)
        }

        // Update the selection state when the number of selected photos changes.
        photoPickerViewModel.selectedPhotoCount.observe(this, Observer<Int> { selected ->
            updateSelectionState(selected)
        })
    }

    companion object {
        private const val REQUEST_OPEN_CAMERA = 1

        /**
         * sourceUrl is the Uri string with percent-escapes decoded. Width and height stay 0 when
         * ImageUtils cannot read the image bounds.
         */
        private fun buildPhotoInfo(uri: Uri, context: Context): PhotoInfo {
            val sourceUrl = Uri.decode(uri.toString())
            var width = 0
            var height = 0
            val imgDim = ImageUtils.getImageBounds(context, uri)

            if (imgDim != null) {
                width = imgDim.width()
                height = imgDim.height()
            }

            return PhotoInfo(sourceUrl, width, height)
        }

        /**
         * Writes the config under the same key that the photoPickerConfig delegate reads.
         */
        fun createPickerIntent(context: Context, config: PhotoPickerConfig) =
            Intent(context, PhotoPickerActivity::class.java)
                .putExtra("params_photo_picker_config", config)
    }
}
