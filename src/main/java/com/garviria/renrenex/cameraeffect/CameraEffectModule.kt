package com.garviria.renrenex.cameraeffect

import app.camera.ImageCaptureHelper
import app.cameraeffect.picker.CameraEffectPickerViewModel
import app.cameraeffect.picker.CameraEffectViewModel
import camera.permission.CameraEffectOnboarding
import camera.permission.CameraPermission
import camera.permission.CameraPermissionChecker
import camera.permission.OnboardingRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin definitions of the camera effect screens (CameraEffectActivity, CameraEffectPickerActivity).
 */
val cameraEffectModule = module {
    factory<CameraPermission> { CameraPermissionChecker() }
    factory<OnboardingRepository> { CameraEffectOnboarding(androidContext()) }
    factory { EffectManager(androidContext(), get()) }
    factory { ImageCaptureHelper(get()) }
    viewModel { CameraEffectViewModel(get(), get()) }
    // The picker's view model works on the picture the camera screen hands it.
    viewModel { (imageUrl: String) -> CameraEffectPickerViewModel(imageUrl, get(), get(), get(), get(), get()) }
}
