/*
 * Runs a camera screen that shows a live preview, takes a photo or accepts one from a picker, and
 * then opens CameraEffectPickerActivity with that image's url. onCreate inflates the binding, then
 * wires the capture component to the lifecycle, subscribes to the view model's onboarding,
 * permission-request and permission-state flows, and finally attaches click listeners. The
 * cameraSelector and orientation fields are shared: the switch button and the orientation observer
 * write them, and capture reads them. captureJob is the only guard against overlapping captures,
 * and both the capture and picker paths report finishCameraPage with a different label before
 * navigating.
 */
package com.garviria.renrenex.cameraeffect

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.lifecycle.lifecycleScope
import app.camera.ImageCaptureHelper
import app.camera.OrientationLiveData
import app.cameraeffect.picker.CameraEffectViewModel
import app.cameraeffect.picker.CameraEffectViewModel.CameraPermissionState
import camera.permission.CameraPermission
import com.garviria.renrenex.analytics.AnalyticsEvents
import databinding.ActivityCameraEffectBinding
import com.garviria.renrenex.cameraeffect.view.OnboardingDialogFragment
import com.garviria.renrenex.model.ImageInfo
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.registerLauncher
import com.garviria.util.android.ext.launchCollectIn
import com.garviria.util.debug.recordException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.time.Duration.Companion.milliseconds

class CameraEffectActivity : AppCompatActivity() {
    /**
     * createIntent builds an explicit intent with no extras, so the screen needs no input to
     * start.
     */
    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, CameraEffectActivity::class.java)
        }
    }

    /**
     * Assigned in onCreate before any setup method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityCameraEffectBinding: ActivityCameraEffectBinding
    private var onboardingView: OnboardingDialogFragment? = null
    private var captureJob: Job? = null

    private val analyticsDelegate by ServiceLocator.lazyGet<AnalyticsEvents>()
    private val effectDelegate by ServiceLocator.lazyGet<EffectManager>()
    private val photoManagerDelegate by ServiceLocator.lazyGet<ImageCaptureHelper>()
    private val cameraPermissionDelegate by ServiceLocator.lazyGet<CameraPermission>()
    private val viewModel: CameraEffectViewModel by viewModel()

    private val imageCaptureComponent = ImageCaptureComponent()
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var orientation: OrientationLiveData.Orientation = OrientationLiveData.Orientation.PORTRAIT
    private val orientationLiveData = OrientationLiveData()

    /**
     * Both launchers are created as fields, so they are registered while the activity is
     * constructed, before onCreate.
     */
    private val permissionLauncher = registerLauncher(
        ActivityResultContracts.RequestPermission()
    )
    private val pickerLauncher = registerLauncher(
        ActivityResultContracts.StartActivityForResult()
    )

    private fun createExceptionHandler() = CoroutineExceptionHandler { _, e ->
        recordException(e)
    }

    /**
     * Returns silently on cancel, on missing data and on a missing or empty list. Only the first
     * entry is used: with three images selected, only the first one's url is forwarded.
     */
    private fun handlePickerResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        val intent = result.data ?: return
        val photoInfos = intent.extras?.getParcelableArrayList<ImageInfo>("params_photo_infos")
            ?.takeIf { it.isNotEmpty() }
            ?: return
        val info = photoInfos.first()
        analyticsDelegate.finishCameraPage("photo picker")
        CameraEffectPickerActivity.newIntent(this, info.url).also { startActivity(it) }
    }

    /**
     * True when either the capture component is unavailable or camera permission is missing; the
     * switch and capture handlers both bail out on it.
     */
    private fun shouldIgnoreEvent() = !imageCaptureComponent.isAvailable() || !cameraPermissionDelegate.isGranted()

    /**
     * Briefly shows the overlay for 100 ms as a shutter flash. It is called from a
     * Default-dispatcher coroutine, so each visibility change hops to Main.
     */
    private suspend fun playPhotoShootOverlayEffect() {
        withContext(Dispatchers.Main) {
            activityCameraEffectBinding.viewOverlay.visibility = View.VISIBLE
        }
        delay(100.milliseconds)
        withContext(Dispatchers.Main) {
            activityCameraEffectBinding.viewOverlay.visibility = View.GONE
        }
    }

    private fun bindPreview() {
        val previewView = activityCameraEffectBinding.cameraPreviewView
        // Inside apply, cameraSelector resolves to the controller's own property, not the activity
        // field, so this preview controller always starts on the back camera.
        val controller = LifecycleCameraController(this).apply {
            bindToLifecycle(this@CameraEffectActivity)
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        }
        previewView.controller = controller
    }

    private fun setupComponents() {
        // The component is added as an observer before it is bound, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(imageCaptureComponent)
        lifecycleScope.launch {
            imageCaptureComponent.bindCamera(activityCameraEffectBinding.cameraPreviewView, cameraSelector)
        }
    }

    private fun setupUI() {
        val exceptionHandler = createExceptionHandler()
        // Caches the latest orientation, which capture later passes to the rotation step.
        orientationLiveData.observe(this) { orientation = it }

        activityCameraEffectBinding.btnClose.setOnClickListener { onCloseClick() }
        activityCameraEffectBinding.btnPicker.setOnClickListener { onPickerClick() }
        activityCameraEffectBinding.btnSwitchCamera.setOnClickListener { onSwitchCameraClick(exceptionHandler) }
        activityCameraEffectBinding.btnCapture.setOnClickListener { onCaptureClick() }
    }

    private fun onCloseClick() {
        analyticsDelegate.cancelCameraPage()
        finish()
    }

    private fun onPickerClick() {
        pickerLauncher.launchWithCallback(effectDelegate.pickerIntent()) {
            handlePickerResult(it)
        }
    }

    private fun onSwitchCameraClick(exceptionHandler: CoroutineExceptionHandler) {
        if (shouldIgnoreEvent()) {
            return
        }
        // Toggles by equality: any selector other than DEFAULT_BACK_CAMERA switches to the back
        // camera.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Rebinds with the new selector; a failure goes to recordException instead of crashing.
        lifecycleScope.launch(exceptionHandler) {
            imageCaptureComponent.bindCamera(activityCameraEffectBinding.cameraPreviewView, cameraSelector)
        }
    }

    private fun onCaptureClick() {
        // A second tap while a capture is still running is ignored. Once the job completes,
        // isActive is false and a new capture can start.
        if (captureJob?.isActive == true) {
            return
        }
        if (shouldIgnoreEvent()) {
            return
        }
        // Runs off the main thread; every view change and the activity start below switch back to
        // Main. A failure here is routed to recordException through the exception handler.
        captureJob = lifecycleScope.launch(Dispatchers.Default + createExceptionHandler()) {
            playPhotoShootOverlayEffect()

            val proxy = imageCaptureComponent.takePhoto()
            // Gets the bitmap from the helper, given whether the front camera is in use and the
            // last cached orientation.
            val bitmap = photoManagerDelegate.getCorrectlyRotatedBitmap(
                proxy,
                cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA,
                orientation,
            )
            // The ImageProxy is closed only after the bitmap has been built from it.
            proxy.close() // close ImageProxy
            val newInfo = photoManagerDelegate.createBitmapFile(bitmap)

            // The label separates this path from the "photo picker" path.
            analyticsDelegate.finishCameraPage("take photo")

            withContext(Dispatchers.Main) {
                CameraEffectPickerActivity
                    .newIntent(this@CameraEffectActivity, newInfo.url)
                    .also { startActivity(it) }
            }
        }
    }

    private fun setupViewModel() {
        // The null check means repeated true emissions show the dialog at most once per stored
        // instance.
        viewModel.showOnboardingDialogFlow.launchCollectIn(this) { visible ->
            if (visible && onboardingView == null) {
                onboardingView = OnboardingDialogFragment(
                    onDismissHandler = { viewModel.dismissOnboardingDialog() },
                ).also {
                    it.show(supportFragmentManager, "onboarding")
                }
            }
        }
        // Each true emission asks for CAMERA permission and reports the outcome back to the view
        // model as a grant or a denial.
        viewModel.showCameraPermission.launchCollectIn(this) { request ->
            if (request) {
                permissionLauncher.launchWithCallback(Manifest.permission.CAMERA) { permission ->
                    if (permission) {
                        viewModel.grantCameraPermission()
                    } else {
                        viewModel.denyCameraPermission()
                    }
                }
            }
        }
        viewModel.permissionState.launchCollectIn(this) { state ->
            if (state === CameraPermissionState.CameraPermitted) {
                bindPreview()
                lifecycleScope.launch {
                    imageCaptureComponent.bindCamera(activityCameraEffectBinding.cameraPreviewView, cameraSelector)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before the three setup calls, because each of them reads its
        // views.
        activityCameraEffectBinding = ActivityCameraEffectBinding.inflate(layoutInflater)
        setContentView(activityCameraEffectBinding.root)

        setupComponents()
        setupViewModel()
        setupUI()
    }
}
