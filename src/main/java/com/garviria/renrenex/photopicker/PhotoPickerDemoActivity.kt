/*
 * Hosts a GalleryMediaPickerFragment and closes with a result. A click on the container finishes
 * with RESULT_OK and an intent extra, and a click on the photo image finishes with
 * RESULT_CANCELED. onCreate resolves its collaborators from ServiceLocator before bindActions
 * subscribes, because the click handlers read schedulers and selectionStore. onDestroy clears the
 * subscriptions and closes any open cursor.
 */
package com.garviria.renrenex.photopicker

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.photopicker.repository.AlbumRepository
import com.garviria.renrenex.photopicker.view.GalleryMediaPickerFragment
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import com.garviria.util.ServiceLocator
import com.jakewharton.rxbinding2.view.RxView
import app.ui.binding.PhotoPickerBinding
import hooks.ActivityHooks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import debug.logging.DebugEventLogger
import viewres.ViewIds

/**
 * Demonstration activity for photo picker.
 */
class PhotoPickerDemoActivity : FragmentActivity() {
    /**
     * These are assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var schedulers: SchedulerProvider
    private lateinit var selectionStore: PhotoPickerSelectionViewModel
    private lateinit var photoRepository: AlbumRepository
    private lateinit var binding: PhotoPickerBinding

    private var cursor: Cursor? = null

    /**
     * This is set only when savedInstanceState is null. After recreation, the fragment manager
     * restores the fragment and this field stays null.
     */
    private var pickerFragment: GalleryMediaPickerFragment? = null

    /**
     * A [CompositeDisposable] to hold the widget action subscriptions.
     */
    private val disposables = CompositeDisposable()
    private val events = DebugEventLogger()

    /**
     * Finishes the activity with a canceled result.
     * A callback for consuming action when user close this activity.
     */
    private fun finishWithCancel(any: Any) {
        // The click value is ignored; the parameter exists only so the method can be passed as
        // ::finishWithCancel.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Binds widget actions.
     */
    private fun bindActions() {
        // observeOn moves handling to the main scheduler before setResult and finish run. Each
        // subscription goes into disposables so that onDestroy can dispose it.
        RxView.clicks(binding.container)
            .observeOn(schedulers.mainScheduler)
            .subscribe(::finishWithSelection)
            .addTo(disposables)

        RxView.clicks(binding.photoImage)
            .observeOn(schedulers.mainScheduler)
            .subscribe(::finishWithCancel)
            .addTo(disposables)
    }

    /**
     * Finishes the activity with an OK result carrying a list sized to the selection count.
     */
    private fun finishWithSelection(any: Any) {
        val selectedAssets = selectionStore.selectedCount
        val selectedInfos =
            ArrayList<Any>(selectedAssets)
        setResult(
            Activity.RESULT_OK, Intent().putExtra(
                "params_photo_infos",
                selectedInfos
            )
        )
        finish()
    }

    /**
     * Whenever the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PhotoPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        schedulers = ServiceLocator.get()
        selectionStore = ServiceLocator.get(
            emptyList<Any>(),
            30,
            1,
            PhotoPickerConfig.SelectionMode.Multiple
        )
        ActivityHooks.register(this)
        photoRepository = ServiceLocator.get()

        // Adding the fragment only on first creation avoids stacking a second copy on top of the
        // one restored from saved state.
        if (savedInstanceState == null) {
            pickerFragment = GalleryMediaPickerFragment()
            supportFragmentManager
                .beginTransaction()
                .add(
                    ViewIds.fragmentContainer,
                    pickerFragment!!,
                    ""
                )
                .commit()

        }

        bindActions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the click subscriptions but keeps the container usable. The cursor is
        // closed only if it is still open, and then the reference is dropped.
        disposables.clear()
        if (cursor != null && !cursor!!.isClosed)
            cursor!!.close()
        cursor = null
    }
}
