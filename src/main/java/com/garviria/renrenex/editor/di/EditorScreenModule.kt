package com.garviria.renrenex.editor.di

import activityresult.ActivityResultHolderProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.editor.handler.HandlerFactory
import app.imagesize.CollageImageSizer
import app.multipage.ui.EditorLayoutBinding
import com.garviria.renrenex.di.PageSelectionViewModelFactory
import com.garviria.renrenex.editor.manipulator.ManipulatorFactory
import com.garviria.renrenex.editor.protocol.EditorNavigator
import com.garviria.renrenex.multipage.DrasaLorNavigator
import com.garviria.renrenex.multipage.helper.MultiPageHelperFactory
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.store.BorderColorRepository
import com.garviria.renrenex.view.picker.EditorPickerViewController
import com.garviria.util.keyboard.KeyboardVisibility
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import qa.DrasaLorContract
import protocol.AlignmentDecorator
import qa.ReEditHandler

/**
 * The editor screen's collaborators that DrasaLorActivity.initPresenters and its navigator field
 * resolve, each with the parameters the activity passes (parametersOf in the same order).
 */
val editorScreenModule = module {
    factory<EditorNavigator> { (activity: FragmentActivity, _: Lifecycle) -> DrasaLorNavigator(activity) }
    factory<MultiPageHelperFactory> { HandlerFactory(get()) }
    // Warms the font list once the collage has loaded.
    factory { AlignmentDecorator(get()) }
    factory<ReEditHandler>(definition = PageSelectionViewModelFactory)
    factory<DrasaLorContract> { (
        activity: FragmentActivity,
        resultHolderProvider: ActivityResultHolderProvider,
        layout: ConstraintLayout,
        keyboard: KeyboardVisibility,
        repository: MultiPageScopedRepository
    ) ->
        EditorPickerViewController(
            activity,
            resultHolderProvider,
            activity.lifecycle,
            activity.resources,
            layout,
            EditorLayoutBinding.bind(layout).collageView,
            keyboard,
            get(),
            repository
        )
    }
    // One per editor: the editor widget is set on it once it is built.
    factory {
        ManipulatorFactory(
            BorderColorRepository(androidContext().resources),
            get(),
            get(),
            CollageImageSizer(androidContext()),
            get()
        )
    }
}
