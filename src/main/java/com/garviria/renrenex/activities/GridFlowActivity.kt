/*
 * Hosts the photo grid screen and runs a round trip to the photo picker, then hands off to the
 * editor. The picker's result is stored in selectedPhotoInfos and pushed into
 * photoPickerViewModel. photoListModel reads that selection stream, and its photoSelection hides
 * the skip button once anything is chosen. Clicks on add, close and skip are throttled Rx
 * subscriptions held in one CompositeDisposable, which is cleared in onDestroy.
 */
package com.garviria.renrenex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.binding.ActivityGridFlowBinding
import app.photogrid.PhotoGridFragment
import collage.EditorFlow
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.util.rxutil.toLiveData
import torvivex.GridOptionViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding2.view.RxView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

internal class GridFlowActivity : FragmentActivity() {
    private val analyticsTracker: AnalyticsEvents by inject()
    private val editorProtocol: EditorProtocol by inject()
    private lateinit var binding: ActivityGridFlowBinding

    private val disposables = CompositeDisposable()

    /**
     * This default config is used only for the selection constraint given to the picker view
     * model; launchPhotoPicker builds its own local config.
     */
    private val photoPickerConfig = PhotoPickerConfig()

    /**
     * Koin builds the view model with the default constraint and multiple selection mode.
     */
    private val photoPickerViewModel: PhotoPickerSelectionViewModel by viewModel<PhotoPickerSelectionViewModel> {
        parametersOf(
            photoPickerConfig.selectionConstraint,
            PhotoPickerConfig.SelectionMode.Multiple
        )
    }

    private val photoListModel: GridOptionViewModel by viewModel<GridOptionViewModel> {
        // Takes the picker view model's selection stream as LiveData, so replaceSelection in
        // handlePickerResult reaches photoSelection here.
        parametersOf(photoPickerViewModel.selectedMediaStream.toLiveData())
    }

    /**
     * Holds the last accepted picker result: empty means the next picker session starts NEW,
     * otherwise RESUME, and it is sent back to the picker as its starting selection.
     */
    private var selectedPhotoInfos: ArrayList<ImageInfo> = arrayListOf()

    private fun handlePickerResult(resultCode: Int, data: Intent?) {
        // A cancelled result, a null intent or a missing list leaves both the view model and
        // selectedPhotoInfos unchanged.
        if (resultCode == RESULT_OK && data != null) {
            data.extras?.getParcelableArrayList<ImageInfo>(BUNDLE_PARAM_PHOTO_INFOS)?.let {
                photoPickerViewModel.replaceSelection(it)
                selectedPhotoInfos = it
            }
        }
    }

    private fun openEditor() {
        startActivity(editorProtocol.makePreheatedEditorIntent(this, EditorFlow.GRID_FLOW.label))
    }

    private fun observeSkipButtonVisibility() {
        // The skip button shows only while the selection is null or empty.
        photoListModel.photoSelection.observe(this) { selected ->
            binding.skipButton.visibility = if (selected.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun bindClickListeners() {
        // throttleFirst drops taps within 500 ms of an accepted one: taps at 0, 200 and 600 ms
        // pass only at 0 and 600.
        RxView.clicks(binding.btnAddPhoto)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                analyticsTracker.openExpGridPhotoPicker()
                launchPhotoPicker()
            }
            .addTo(disposables)
        RxView.clicks(binding.closeButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onBackPressed() }
            .addTo(disposables)
        RxView.clicks(binding.skipButton)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                analyticsTracker.skipNewTorviVex()
                openEditor()
            }
            .addTo(disposables)
    }

    private fun launchPhotoPicker() {
        val editorSessionStrategy = when {
            selectedPhotoInfos.isEmpty() -> PhotoPickerConfig.EditorSessionStrategy.NEW
            else -> PhotoPickerConfig.EditorSessionStrategy.RESUME
        }
        // The picker lets the user press done with nothing selected.
        val photoPickerConfig = PhotoPickerConfig(
            noSelectionStrategy = PhotoPickerConfig.NoSelectionStrategy.ENABLE_DONE_WITHOUT_SELECTION,
            editorSessionStrategy = editorSessionStrategy
        )

        val intent = PhotoPickerActivity.createIntent(
            context = this,
            config = photoPickerConfig,
        )
        // The current selection travels under the same key the result is read from in
        // handlePickerResult.
        intent.putExtra(BUNDLE_PARAM_PHOTO_INFOS, selectedPhotoInfos)

        startActivityForResult(intent, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE -> handlePickerResult(resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The back analytics event is sent after the default back handling, for both the close
        // button and the system back.
        super.onBackPressed()
        analyticsTracker.backNewTorviVex()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGridFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The grid fragment is swapped in with a custom enter animation and no exit animation.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.alpha_and_scale_in, 0)
            .replace(
                R.id.fragment_container,
                PhotoGridFragment.newInstance()
            )
            .commit()

        observeSkipButtonVisibility()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the click subscriptions so no handler runs after the activity is
        // destroyed.
        disposables.clear()
    }

    companion object {
        private const val BUNDLE_PARAM_FROM = "custom_from"
        private const val BUNDLE_PARAM_PHOTO_INFOS = "params_photo_infos"
        private const val REQUEST_CODE = 100

        /**
         * Stores the caller's from label under the custom_from key.
         */
        fun createIntent(context: Context, from: String): Intent {
            val intent = Intent(context, GridFlowActivity::class.java)
            intent.putExtra(BUNDLE_PARAM_FROM, from)
            return intent
        }
    }
}
