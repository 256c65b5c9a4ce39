package com.garviria.renrenex.photopicker.di

import android.os.Bundle
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.repository.AlbumRepository
import com.garviria.renrenex.photopicker.repository.QueryType
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerConfigViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerViewModel
import com.garviria.renrenex.photopicker.viewmodel.PhotoPickerSelectionViewModel
import androidx.lifecycle.LiveData
import app.sync.DateParser
import app.sync.GoogleSignInHelper
import app.sync.PhotoDataSource
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.googlephotos.db.GooglePhotosDatabase
import com.garviria.renrenex.googlephotos.repo.GooglePhotoRepository
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.ui.photopicker.facebook.photos.FBPhotoListViewModel
import com.garviria.renrenex.ui.photopicker.google.GooglePhotoPickerViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import editor.photopicker.BundlePickerTabStore
import editor.photopicker.PickerTabStateStore
import qualifier.bundleQualifier

val photoPickerModule = module {
    // Koin hands these parameters over by position, so callers must pass the constraint first and
    // the mode second.
    viewModel { (selectionConstraint: PhotoPickerConfig.SelectionConstraint, selectionMode: PhotoPickerConfig.SelectionMode) ->
        PhotoPickerSelectionViewModel(
            selectionConstraint = selectionConstraint,
            selectionMode = selectionMode,
            imageAnalyzer = get()
        )
    }
    viewModel { (config: PhotoPickerConfig) ->
        PhotoPickerConfigViewModel(config)
    }
    // The first two parameters are both Boolean, so passing excludeGif and excludeWebp in
    // swapped order still compiles.
    viewModel { (excludeGif: Boolean, excludeWebp: Boolean, queryType: QueryType) ->
        PhotoPickerViewModel(
            application = androidApplication(),
            galleryMediaRepository = get(),
            excludeGif = excludeGif,
            excludeWebp = excludeWebp,
            queryType = queryType,
            savedStateHandle = get(),
        )
    }
    // One AlbumRepository is shared by every view model that asks for it.
    single { AlbumRepository(get()) }
    // The picker's tab state lives in one app-wide bundle, which the store reads and writes.
    single(bundleQualifier) { Bundle() }
    single<PickerTabStateStore> { BundlePickerTabStore(get(bundleQualifier)) }
    // The Google Photos tab: sign-in, the photo cache and the view model that joins them to the
    // picker's selection.
    single { GoogleSignInHelper(androidContext()) }
    single<PhotoDataSource> {
        GooglePhotoRepository(get(), GooglePhotosDatabase.getDatabase(androidContext()).getGooglePhotoDao(), DateParser())
    }
    viewModel { (selectedPhotos: LiveData<List<ImageInfo>>) ->
        GooglePhotoPickerViewModel(
            phoneStatusRepository = get(),
            selectedPhotos = selectedPhotos,
            googlePhotoRepository = get(),
            googlePhotosAuth = get(),
            allPhotosAlbumName = androidContext().getString(R.string.grid_all_album_title),
            iLogEvent = get(),
        )
    }
    // The Facebook tab's album photo grid: one album's photos, by the album id.
    viewModel { (albumId: String) -> FBPhotoListViewModel(albumId) }
}
