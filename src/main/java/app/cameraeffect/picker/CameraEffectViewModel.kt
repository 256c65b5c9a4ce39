/*
 * Decides, once per collection, whether an onboarding dialog appears and then whether the camera
 * permission still has to be requested. A cold flow reads the onboarding repository. A false
 * result, or a dismissal event sent by dismissOnboardingDialog, feeds a one-shot check of the
 * permission helper. A permission already held sets the state flow to permitted, while grant or
 * deny results reported later go through the two setters.
 */
package app.cameraeffect.picker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.permission.CameraPermission
import camera.permission.OnboardingRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

class CameraEffectViewModel(
    private val onboardingRepository: OnboardingRepository,
    private val cameraPermissionHelper: CameraPermission
) : ViewModel() {

    /**
     * Cold: each collector, including showCameraPermission, calls shouldShowOnboarding anew.
     */
    val showOnboardingDialogFlow = flow {
        if (onboardingRepository.shouldShowOnboarding()) {
            emit(true)
        } else {
            emit(false)
        }
    }

    /**
     * No replay or buffer, so a dismissal emitted while nothing collects showCameraPermission is
     * dropped.
     */
    private val dismissEvents = MutableSharedFlow<Unit>()

    // Emits once, when the onboarding dialog is dismissed or not shown at all,
    // whether the camera permission still has to be asked for.
    val showCameraPermission = merge(dismissEvents, showOnboardingDialogFlow.filter { !it })
        .map { !cameraPermissionHelper.isPermitted() }
        .take(1)
        .onEach { camPermissionAsked ->
            if (camPermissionAsked.not()) {
                // The lambda runs only during collection, after the constructor has initialised
                // mutablePermissionState.
                mutablePermissionState.value = CameraPermissionState.CameraPermitted
            }
        }

    enum class CameraPermissionState {
        CameraPermitted, CameraNotPermitted
    }

    private val mutablePermissionState =
        MutableStateFlow(CameraPermissionState.CameraNotPermitted)
    val permissionState = mutablePermissionState.asStateFlow()

    fun dismissOnboardingDialog() {
        viewModelScope.launch {
            onboardingRepository.markDismissed()
            dismissEvents.emit(Unit)
        }
    }

    fun denyCameraPermission() {
        mutablePermissionState.value = CameraPermissionState.CameraNotPermitted
    }

    fun grantCameraPermission() {
        mutablePermissionState.value = CameraPermissionState.CameraPermitted
    }
}
