/*
 * Binds a CameraEffectPickerViewModel to a Compose picker screen. The stateful entry point turns
 * the view model's flows into Compose State, registers its callbacks as view-model listeners and
 * sends user events back as view-model calls. It then renders the stateless layout, which places a
 * preview above an option tool window, followed by a loading overlay and conditional
 * save-progress, error and no-internet popups. Back presses go to the view model before the page
 * is left.
 */
package com.garviria.renrenex.cameraeffect.view

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.cameraeffect.picker.CameraEffectPickerViewModel
import app.cameraeffect.picker.SaveProgressState
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.theme.PCColors
import app.alrovia.AlroViaOption
import java.io.File

@Composable
fun StatefulCameraEffectPickerScreen(
    viewModel: CameraEffectPickerViewModel,
    showVipPurchaseDialog: (String) -> Unit,
    onLeavePage: () -> Unit,
    onShareImage: (file: File) -> Unit,
    navigateToEditor: (imageInfo: ImageInfo) -> Unit,
) {
    // Until each flow emits, these initial values apply: an empty option list, a null preview
    // bitmap and false for every flag, so no popup or overlay is shown at first.
    val optionsState = viewModel.alroViaOptions.collectAsState(initial = emptyList())
    val previewBitmapState = viewModel.previewBitmapFlow.collectAsState(initial = null)
    val processingState = viewModel.isProcessingFlow.collectAsState(initial = false)
    val dialogVisibleState = viewModel.dialogVisibleFlow.collectAsState(initial = false)
    val purchasePromptState = viewModel.purchasePromptVisibleFlow.collectAsState(initial = false)
    // No initial value is passed because collectAsState without one only accepts a StateFlow,
    // whose current value seeds the State.
    val progressState =
        viewModel.progressFlow.collectAsState()
    val notVipState = viewModel.notVipFlow.collectAsState(initial = false)
    val hasSelectionState = viewModel.hasSelectionFlow.collectAsState(initial = false)

    // Registered on every composition; cleared again when the screen leaves the composition.
    viewModel.setVipPurchaseListener(showVipPurchaseDialog)
    viewModel.setShareImageListener(onShareImage)
    viewModel.setNavigateToEditorListener(navigateToEditor)

    // The view model gets first claim on back, for example to leave compare mode or close a popup;
    // only when onBackPressed returns false does the page close.
    BackHandler {
        if (!viewModel.onBackPressed()) {
            onLeavePage()
        }
    }

    // The not-VIP flag drives the watermark and the has-selection flag drives the original view,
    // despite the parameter names previewEnabled and saveEnabled.
    CameraEffectPickerScreen(
        bitmap = readBitmap(previewBitmapState),
        options = readOptions(optionsState),
        previewEnabled = readPreviewEnabled(notVipState),
        saveEnabled = readSaveEnabled(hasSelectionState),
        onToggle = viewModel::onCompareToggled,
        onPurchaseRequired = { showVipPurchaseDialog("") },
        onOptionSelected = { option -> viewModel.onAlroViaOptionClicked(option) },
        onSave = viewModel::onSaveClicked,
        onEdit = viewModel::onEditClicked,
        onLeavePage = onLeavePage,
    )

    MagicLoadingOverlay(readShowLoading(processingState))

    // The same State is read twice: show decides whether the popup exists and progress is the
    // value it displays.
    if (readDialogState(progressState).show) {
        SaveProgressPopup(readDialogState(progressState).progress)
    }

    if (readShowError(dialogVisibleState)) {
        ErrorDialog(onDismiss = viewModel::dismissDialog)
    }

    if (readShowNoInternet(purchasePromptState)) {
        NoInternetPopup(
            modifier = Modifier.fillMaxWidth(),
            onClick = viewModel::dismissPurchasePrompt,
        )
    }

    // Keyed on Unit, this effect is set up once when the screen enters composition. Its onDispose
    // runs only when the screen leaves composition, so listeners re-registered on recomposition
    // stay in place until then.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.setVipPurchaseListener(null)
            viewModel.setShareImageListener(null)
            viewModel.setNavigateToEditorListener(null)
        }
    }
}

/**
 * Holds no state of its own and only forwards events, so callers can supply fixed values; the
 * no-op defaults let a caller omit any handler.
 */
@Composable
fun CameraEffectPickerScreen(
    bitmap: Bitmap?,
    options: List<AlroViaOption>,
    previewEnabled: Boolean,
    saveEnabled: Boolean,
    onToggle: (Boolean) -> Unit = {},
    onPurchaseRequired: () -> Unit = {},
    onOptionSelected: (AlroViaOption) -> Unit = {},
    onSave: () -> Unit = {},
    onEdit: () -> Unit = {},
    onLeavePage: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            CameraEffectPickerTopBar(
                onSaveClicked = onSave,
                onEditClicked = onEdit,
                onBackPressed = onLeavePage,
            )
        },
    ) { paddingValues ->
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .background(PCColors.mistGray)
                .padding(paddingValues),
        ) {
            val (preview, indicator) = createRefs()
            CameraEffectPreview(
                modifier = Modifier.constrainAs(preview) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Preview and tool window are linked to each other vertically. With
                    // fillToConstraints the preview takes whatever height remains between the
                    // parent's top and the tool window's top.
                    bottom.linkTo(indicator.top)
                    height = Dimension.fillToConstraints // Take full height available
                },
                previewBitmap = bitmap,
                showWatermark = previewEnabled,
                showOriginal = saveEnabled,
                onPressPreviewOrIndicator = onToggle,
                onClickWatermark = onPurchaseRequired,
            )
            CameraEffectToolWindow(
                modifier = Modifier.constrainAs(indicator) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    // The tool window sits at the parent's bottom with its natural height, which
                    // fixes where the preview must stop.
                    top.linkTo(preview.bottom)
                },
                options = options,
                onOptionClicked = onOptionSelected,
            )
        }
    }
}

/**
 * Each reader returns state.value. The read happens inside the calling composable, so that
 * composition is subscribed to the State and recomposes when the flow emits.
 */
private fun readOptions(state: State<List<AlroViaOption>>) = state.value

private fun readBitmap(state: State<Bitmap?>) = state.value

private fun readShowLoading(state: State<Boolean>) = state.value

private fun readShowError(state: State<Boolean>) = state.value

private fun readShowNoInternet(state: State<Boolean>) = state.value

/**
 * The declared return type pins the result to SaveProgressState, so callers can reach its show and
 * progress fields.
 */
private fun readDialogState(
    state: State<SaveProgressState>,
): SaveProgressState =
    state.value

private fun readPreviewEnabled(
    state: State<Boolean>,
) = state.value

private fun readSaveEnabled(
    state: State<Boolean>,
) = state.value
