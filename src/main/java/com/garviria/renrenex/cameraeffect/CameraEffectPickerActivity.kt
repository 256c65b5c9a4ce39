/*
 * Shows a Compose screen that applies camera effects to one image whose URL arrives as an intent
 * extra, and turns the screen's callbacks into activity actions. newIntent writes the URL under a
 * private key, the extra delegate reads it back, and the view model is built with that URL as its
 * parameter. Analytics records a finish with button "save" or "edit" and the selected effect name,
 * or a cancel when the page is left.
 */
package com.garviria.renrenex.cameraeffect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.cameraeffect.picker.CameraEffectPickerViewModel
import app.extras.StringExtraDelegate
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.analytics.EntryPoint
import com.garviria.renrenex.analytics.RecipeTracker
import com.garviria.renrenex.cameraeffect.view.StatefulCameraEffectPickerScreen
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.purchase.subscription.VipPopUpActivity
import com.garviria.util.file.FileStore
import collage.EditorFlow
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * This is a camera effect picker activity powered by [app.cameraeffect.picker.CameraEffectPickerViewModel].
 * This is only for `Camera` entry.
 */
class CameraEffectPickerActivity : AppCompatActivity() {
    /**
     * Read lazily from the launching intent's extras, using the same key that newIntent writes. If
     * the extra is absent, the empty default is used.
     */
    private val originalImageUrl: String by StringExtraDelegate(key = ORIGINAL_IMAGE_URL_KEY, default = "")

    /**
     * Koin resolves each dependency on first access. SYNCHRONIZED mode makes that first resolution
     * thread-safe.
     */
    private val editorProtocol: EditorProtocol by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val analytics: AnalyticsEvents by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val fileStore: FileStore by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * The parameter lambda runs only when the view model is first created, so a view model kept
     * across configuration changes keeps its original URL.
     */
    private val viewModel: CameraEffectPickerViewModel by viewModel {
        parametersOf(originalImageUrl)
    }

    /**
     * The style is the selected effect name at the moment of sharing, read from the flow's current
     * value.
     */
    private fun onShareImage(file: File) {
        analytics.finishMisaRoPicker(
            button = "save",
            style = viewModel.selectedEffectNameFlow.value,
            from = ("camera"),
        )

        // The chooser has no title and lets the user pick the target app for the share intent.
        val shareIntent = Intent.createChooser(fileStore.createShareIntent(null, file), null)
        startActivity(shareIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {

            // Leaving logs a cancel and then finishes the activity. The editor path sends the
            // single media item as a one-element list and does not finish this activity, so going
            // back returns to the picker.
            StatefulCameraEffectPickerScreen(
                viewModel = viewModel,
                showVipPurchaseDialog = { effectId ->
                    val intent =
                        VipPopUpActivity.createIntent(context = this, EntryPoint.MisaRoEffects, effectId)
                    startActivity(intent)
                },
                onLeavePage = {
                    analytics.cancelMisaRoPicker()
                    this@CameraEffectPickerActivity.finish()
                },
                onShareImage = { file -> onShareImage(file) },
                navigateToEditor = { mediaInfo ->
                    analytics.finishMisaRoPicker(
                        button = "edit",
                        style = viewModel.selectedEffectNameFlow.value,
                        from = ("camera"),
                    )
                    // Set common params after finish style transfer picker.
                    RecipeTracker.setCommonParams(
                        from = "style transfer",
                        source = "create screen",
                        collageId = "",
                        templateCategory = "null",
                        isAnimated = "false",
                        isMultiPage = "false",
                    )
                    val intent = editorProtocol
                        .createEditorIntent(this@CameraEffectPickerActivity, listOf(mediaInfo), EditorFlow.CAMERA_EFFECT.label, null)
                    startActivity(intent)
                },
            )
        }
    }

    companion object {
        private const val ORIGINAL_IMAGE_URL_KEY = "OriginalImageUrl"

        fun newIntent(context: Context, imageUrl: String) =
            Intent(context, CameraEffectPickerActivity::class.java).apply {
                // This key must match the one the extra delegate reads in originalImageUrl.
                putExtra(ORIGINAL_IMAGE_URL_KEY, imageUrl)
            }
    }
}
