/*
 * Opens the photo picker on every onCreate, hands the selected photos to the view model's
 * auto-fill, and shows the user's photo over a loading page while that runs. When the view model
 * signals finish or failure, or the user taps skip, the activity closes itself and starts the
 * editor for the same struct path. A failure also sends a toast text to the editor. A canceled
 * picker closes the activity without opening the editor. On destroy the view model's work is
 * canceled and the loading page is stopped.
 */
package com.garviria.renrenex.recipe.execution

import analytics.PhotoPickerEvent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import autofill.MultiPageAutoFillViewModel
import autofill.getSelectedPhotos
import com.garviria.renrenex.photopicker.PhotoPickerNavigator
import com.garviria.util.android.ext.registerResultLauncher
import databinding.ActivityMultiPageAutoFillBinding
import delegates.BundleValue
import editor.EditorIntentBuilder
import imageloader.ImageSpec
import imageloader.ResourceManagerFactory
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import recipe.R
import tracking.ImpressionTracker
import share.ShareRecorder

class MultiPageAutoFillActivity : FragmentActivity() {
    companion object {
        private val TAG = Logger.createTag("MultiPageAutoFillActivity")
    }

    private val lifecycleHelper = ResourceManagerFactory.create(this)

    private val tracker by inject<ShareRecorder>()

    private val photoPicker by inject<PhotoPickerNavigator>()

    private val intentBuilder by inject<EditorIntentBuilder>()

    private val resultLauncher = this.registerResultLauncher(StartActivityForResult())

    private val from by BundleValue("extra_from", "")
    /**
     * Mutable because a failure writes the failure message here. It stays empty otherwise, and the
     * editor intent turns empty into null.
     */
    private var toastForEditor by BundleValue("state_toast_for_editor", "")
    private val structPath by BundleValue("extra_struct_path", "")

    /**
     * The struct path from the extras is passed to the view model as a parameter, so both work on
     * the same struct.
     */
    private val viewModel: MultiPageAutoFillViewModel by viewModel<MultiPageAutoFillViewModel> {
        parametersOf(structPath)
    }

    /**
     * The first access inflates the layout and installs it as the content view. That first access
     * happens in setUpViews during onCreate.
     */
    private val binding by lazy {
        ActivityMultiPageAutoFillBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpViews()
        observeViewModel()
        launchPhotoPicker()
    }

    private fun observeViewModel() {
        viewModel.finish.observe(this) {
            finishAndOpenEditor()
        }

        viewModel.autoFillFailed.observe(this) {
            toastForEditor = getString(R.string.auto_fill_failed)
            finishAndOpenEditor()
        }

        viewModel.userPhotoUri.observe(this) {
            showUserPhoto(it)
        }
    }

    private fun setUpViews() {
        binding.pageLoading.setOnSkipClickListener { finishAndOpenEditor() }
        binding.pageLoading.attach(lifecycleScope)
    }

    /**
     * Reached from three paths: the finish signal, the failure signal and the skip button.
     */
    private fun finishAndOpenEditor() {
        finish()
        Logger.log(TAG, "finished auto fill")
        startActivity(
            intentBuilder.buildIntent(
                this,
                structPath,
                from,
                toastForEditor.takeIf { it.isNotEmpty() }
            )
        )

        //Note: Reset impression tracker for editor
        ImpressionTracker.reset()
    }

    private fun showUserPhoto(userPhoto: String) {
        // The photo is shown only once
        if (binding.root.isVisible) return
        lifecycleHelper.load(
            userPhoto,
            ImageSpec.FULL
        ).into(binding.userPhotoImage)
        // Making the root visible reveals the page and makes any later photo URI return early at
        // the check above.
        binding.root.isVisible = true

        // The loading animation starts only once the user photo is on screen.
        binding.pageLoading.start()
    }

    private fun launchPhotoPicker() {
        // The picker's arguments come from the view model, not from this activity.
        val intent = photoPicker.createIntent(this, viewModel.createPhotoPickerArgs())
        resultLauncher.launch(intent, ::handleActivityResult)
        tracker.logEvent(
            PhotoPickerEvent.category(),
            PhotoPickerEvent.action(),
            PhotoPickerEvent.label(),
            PhotoPickerEvent.source(),
            "true"
        )
    }

    private fun handleActivityResult(activityResult: ActivityResult) {
        // Any result code other than RESULT_CANCELED is treated as a selection and passed on to
        // auto-fill.
        if (activityResult.resultCode == RESULT_CANCELED) {
            finish()
        } else {
            val selectedPhotoArgs = getSelectedPhotos(activityResult)
            viewModel.autoFill(selectedPhotoArgs)
        }
    }

    override fun onDestroy() {
        // Release runs before super.onDestroy, so view model work and the loading page stop while
        // the activity still exists.
        release()
        super.onDestroy()
    }

    private fun release() {
        viewModel.cancel()
        binding.pageLoading.stop()
    }
}
