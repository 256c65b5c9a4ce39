/*
 * Loads one source image, applies effects chosen from the interactor's option list to it, and lets
 * the user compare, edit, save or share the result. On init the image is loaded into
 * processedBitmap, which then stays the unmodified base for every effect, and the first option
 * marked Hide other than "Original" is applied automatically. Each successful effect replaces both
 * previewBitmap and originalPreview, while a compare press swaps the preview back to
 * processedBitmap. Screen state is exposed as StateFlows, and editor, share and purchase requests
 * leave through callbacks the host sets and may clear with null.
 */
package app.cameraeffect.picker

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alrovia.AlroViaOption
import app.alrovia.VipStatus
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.misaro.domain.AlroViaInteractor
import com.garviria.renrenex.util.toBitmap
import com.garviria.util.file.FileExtension
import com.garviria.util.file.FileStore
import com.garviria.util.file.StorageScope
import com.garviria.widget.util.WatermarkMaker
import connectivity.NetworkState
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

class CameraEffectPickerViewModel(
    private val originalImageUrl: String,
    private val alroViaInteractor: AlroViaInteractor,
    private val phoneStatusRepository: NetworkState,
    private val userIapRepository: PurchaseRepository,
    private val androidFileUtil: FileStore,
    private val watermarkMaker: WatermarkMaker,
) : ViewModel() {

    /**
     * When hasPurchases() is true the watermark is drawn on a mutable copy, so the bitmap passed
     * in, which is the one still shown as preview, is not drawn on.
     */
    private fun exportBitmapToFile(image: Bitmap): File {
        val imageWithWatermark = if (userIapRepository.hasPurchases()) {
            watermarkMaker
                .addWatermark(
                    source = image
                        .copy(image.config, true)
                )
        } else image

        return androidFileUtil.createBitmapFile(imageWithWatermark, FileExtension.Jpg, StorageScope.Camera)
    }

    // Only one effect job is active; a new selection cancels the previous one.
    private var alroViaJob: Job? = null

    /**
     * Created with viewModelScope and used once, in init, to load originalImageUrl.
     */
    private val elroDor = ElroDor.forCoroutineScope(viewModelScope)

    /**
     * Set once in init and used as the input to every effect; onAlroViaOptionClicked returns early
     * while it is still null, so clicks before loading finishes are dropped.
     */
    private var processedBitmap: Bitmap? = null
    /**
     * The bitmap the preview returns to when compare is released: the latest effect result, or the
     * source after "Original".
     */
    private var originalPreview: Bitmap? = null

    private var vipPurchaseCallback: ((String) -> Unit)? = null
    private var shareImageCallback: ((File) -> Unit)? = null
    private var navigateToEditorCallback: ((ImageInfo) -> Unit)? = null

    companion object

    /**
     * Suspends its caller for 1.2 seconds before clearing the progress state.
     */
    private suspend fun hideSaveProgressLater() {
        delay(1200)
        progressState.emit(SaveProgressState.empty)
    }

    /**
     * Returns true when the press is consumed. While an effect runs or save progress shows, the
     * press is swallowed; otherwise each press closes one layer, the error dialog before the
     * purchase prompt, and false leaves it to the host.
     */
    fun onBackPressed(): Boolean {
        if (isProcessingFlow.value || progressFlow.value.show) {
            return true
        } else if (dialogVisibleFlow.value) {
            _dialogVisible.value = false
            return true
        } else if (purchasePromptVisibleFlow.value) {
            _purchasePromptVisible.value = false
            return true
        }
        return false
    }

    fun dismissDialog() {
        _dialogVisible.value = false
    }

    fun dismissPurchasePrompt() {
        _purchasePromptVisible.value = false
    }

    /**
     * Does nothing until a preview exists; the file is written on IO without exportBitmapToFile's
     * watermark step, and the callback gets its file URI plus the bitmap's size on Main.
     */
    fun onEditClicked() {
        _previewBitmap.value?.let {
            viewModelScope.launch(Dispatchers.IO) {
                val file = androidFileUtil.createBitmapFile(it, FileExtension.Jpg, StorageScope.Camera)
                launch(Dispatchers.Main) {
                    navigateToEditorCallback?.invoke(
                        ImageInfo(
                            url = UriScheme.FILE.buildUri(file.absolutePath),
                            width = it.width,
                            height = it.height
                        )
                    )
                }
            }
        }
    }

    /**
     * Collected eagerly so options emitted before any UI subscribes are kept; the initial empty
     * list is skipped by the filter in init.
     */
    val alroViaOptions = alroViaInteractor
        .observeOptions()
        .asFlow()
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )

    private val _previewBitmap = MutableStateFlow<Bitmap?>(null)
    val previewBitmapFlow = _previewBitmap
        .asStateFlow()

    private val _selectedEffectName = MutableStateFlow("")
    val selectedEffectNameFlow = _selectedEffectName
        .asStateFlow()

    private val _isProcessing = MutableStateFlow(false)
    val isProcessingFlow = _isProcessing
        .asStateFlow()

    private val _dialogVisible = MutableStateFlow(false)
    val dialogVisibleFlow = _dialogVisible
        .asStateFlow()

    private val _purchasePromptVisible = MutableStateFlow(false)
    val purchasePromptVisibleFlow = _purchasePromptVisible
        .asStateFlow()

    private val progressState = MutableStateFlow<SaveProgressState>(SaveProgressState.empty)
    val progressFlow = progressState
        .asStateFlow()

    /**
     * Each collector gets its own subscription to the VIP stream, since the mapped flow is cold.
     */
    val notVipFlow = userIapRepository
        .isVipChanges
        .asFlow()
        .map { !it }

    /**
     * True only after an effect other than "Original" succeeds, because the name is written on
     * success and reset to "" by "Original".
     */
    val hasSelectionFlow = _selectedEffectName
        .map { it != "" }

    /**
     * Kotlin runs initializers in declaration order, so every flow above already exists when this
     * block reads them.
     */
    init {
        alroViaInteractor.start(originalImageUrl)

        viewModelScope.launch {
            // Suspends until the image is loaded, so the auto-select below always runs with
            // processedBitmap non-null.
            val dataHolder = elroDor.load(originalImageUrl).awaitImage()
            processedBitmap = dataHolder.toBitmap()
            originalPreview = processedBitmap
            _previewBitmap.value = processedBitmap

            // Auto-select the first free effect once the options are available
            alroViaOptions
                .filter { it.isNotEmpty() }
                .take(1)
                .collect { options ->
                    options
                        .firstOrNull { it.vipStatus == VipStatus.Hide && it.optionId != "Original" }
                        ?.let { firstOption ->
                            onAlroViaOptionClicked(firstOption)
                        }
                }
        }
    }

    /**
     * Connectivity is checked before VIP status, so when offline even a VipBeforePurchase option
     * shows the purchase prompt instead of the purchase callback.
     */
    fun onAlroViaOptionClicked(option: AlroViaOption) {
        val originalUrl = processedBitmap
            ?: return

        val effectOptionId = option.optionId

        // The running job is cancelled and the busy flag cleared here because a cancelled job
        // rethrows in its catch without resetting the flag.
        if (effectOptionId == "Original") {
            alroViaJob?.cancel()
            _isProcessing.value = false
            alroViaInteractor.reset()
            _previewBitmap.value = originalUrl
            originalPreview = originalUrl
            _selectedEffectName.value = ""
        } else {
            if (!phoneStatusRepository.isConnected()) {
                alroViaInteractor.selectEffect(effectOptionId)
                _purchasePromptVisible.value = true
                return
            }

            // V supporter required.
            if (option.vipStatus == VipStatus.VipBeforePurchase) {
                vipPurchaseCallback?.invoke(option.optionId)
                return
            }

            alroViaJob?.cancel()
            alroViaJob = viewModelScope.launch(Dispatchers.IO) {
                var bitmap: Bitmap? = null

                try {
                    // Show the processing state only if the effect takes longer than a moment
                    launch {
                        // The child is cancelled with alroViaJob. If the effect returns at 20 ms,
                        // bitmap is set before this check and the flag never shows; if it takes
                        // 500 ms, the flag is true from 30 ms until the result lands.
                        delay(30)
                        if (bitmap == null) {
                            _isProcessing.value = true
                        }
                    }

                    bitmap = alroViaInteractor
                        .applyEffect(effectOptionId, originalUrl)
                        .await()

                    // Stored so that releasing compare shows this result again.
                    originalPreview = bitmap
                    _selectedEffectName.value = option.optionId
                    _previewBitmap.value = bitmap
                    _isProcessing.value = false
                } catch (e: Throwable) {
                    // A superseded job ends silently, leaving the error dialog closed and the busy
                    // flag to the job that replaced it.
                    if (e is CancellationException) throw e
                    _isProcessing.value = false
                    _dialogVisible.value = true
                }
            }
        }
    }

    /**
     * Pressed shows the source loaded in init; released shows originalPreview.
     */
    fun onCompareToggled(pressed: Boolean) {
        if (pressed) {
            _previewBitmap.value = processedBitmap
        } else {
            _previewBitmap.value = originalPreview
        }
    }

    /**
     * Export runs alongside a fixed 2-second half-full progress. With a 300 ms export, sharing
     * happens after about 2 s plus the 1.2 s hide delay; with a 5 s export, after about 6.2 s.
     */
    fun onSaveClicked() {
        _previewBitmap
            .value
            ?.let { bitmap ->
                viewModelScope.launch(Dispatchers.IO) {
                    val deferredFile = async {
                        exportBitmapToFile(bitmap).also {
                            androidFileUtil.toCacheFile(it)
                        }
                    }

                    val uiJob = launch {
                        progressState.emit(SaveProgressState(true, .5f))
                        delay(2.seconds)
                    }

                    val sharableFile = deferredFile.await()
                    uiJob.join()

                    progressState.emit(SaveProgressState(true, 1f))
                    // Because hideSaveProgressLater suspends for its full delay, the share
                    // callback fires only after progress is cleared.
                    withContext(Dispatchers.Default) {
                        hideSaveProgressLater()
                    }

                    withContext(Dispatchers.Main) {
                        shareImageCallback?.invoke(sharableFile)
                    }
                }
            }
    }

    /**
     * Passing null detaches the host; callbacks are only invoked, never cleared, by the ViewModel
     * itself.
     */
    fun setNavigateToEditorListener(navigateToEditor: ((ImageInfo) -> Unit)?) {
        navigateToEditorCallback = navigateToEditor
    }

    fun setShareImageListener(onShareImage: ((File) -> Unit)?) {
        shareImageCallback = onShareImage
    }

    fun setVipPurchaseListener(showVipPurchaseDialog: ((String) -> Unit)?) {
        vipPurchaseCallback = showVipPurchaseDialog
    }

    /**
     * Stopping the interactor pairs with the start call in init.
     */
    override fun onCleared() {
        alroViaJob?.cancel()
        alroViaInteractor.stop()
        super.onCleared()
    }
}
