/*
 * Shows one page of a stored collage as a playing preview inside a full-style dialog, with an
 * optional watermark overlay. newInstance packs the collage id, page index and watermark flag into
 * arguments. onViewCreated wires the click callbacks and starts loadCollage, which fetches the
 * collage through the repository and builds the widget and view presenters in applyCollage. The
 * preview is revealed right away when the collage view reports no changes. Otherwise it waits in
 * awaitPlaybackReady until animations settle, then starts playback. Host code supplies
 * closeAction, watermarkAction and editAction, and all subscriptions live in disposables until
 * onDestroyView.
 */
package com.garviria.renrenex.sharemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.binding.DialogPreviewSingleCollageBinding
import app.click.setDebouncedOnClickListener
import app.extras.FragmentBooleanArgument
import app.extras.FragmentIntArgument
import app.extras.FragmentLongArgument
import collage.view.CollageViewPresenter
import com.garviria.renrenex.collageview.CollageViewMode
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.setting.CollageModelSettings
import com.garviria.renrenex.editor.widget.CollageWidgetPresenter
import com.garviria.renrenex.editor.widget.ScrapWidgetFactoryImpl
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.SchedulerProvider
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.util.ServiceLocator
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.subscribeIoObserveMainSingle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.get
import java.util.concurrent.TimeUnit

class ShareMenuDialogFragment : DialogFragment() {

    /**
     * Falls back to -1 if the argument is absent; newInstance always supplies it.
     */
    private val collageId: Long by FragmentLongArgument(ARG_COLLAGE_ID, -1)
    /**
     * Used as an index into the loaded project's collages; an out-of-range value throws inside the
     * try in loadCollage and dismisses the dialog.
     */
    private val pageIndex: Int by FragmentIntArgument(ARG_PAGE_INDEX, 0)
    private val showWatermark: Boolean by FragmentBooleanArgument(ARG_SHOW_WATERMARK, false)

    /**
     * Resolved from Koin when the fragment is constructed, and handed to CollageWidgetPresenter in
     * applyCollage.
     */
    private val collageModel: SchedulerProvider = get()
    private val repository: CollageRepository2 = get()

    private var binding: DialogPreviewSingleCollageBinding? = null
    /**
     * Throws if read before onCreateView has assigned binding.
     */
    private val requireBinding: DialogPreviewSingleCollageBinding get() = binding!!

    /**
     * Resolved on first access and cached from then on, so it must not be touched before
     * onCreateView.
     */
    private val collageView by lazy { requireBinding.collageView }
    private val disposables = CompositeDisposable()

    /** Called when the user taps the close button or the toolbar. */
    var closeAction: (() -> Unit)? = null

    /** Called when the user taps the watermark image. */
    var watermarkAction: (() -> Unit)? = null

    /** Called when the user taps the edit button. */
    var editAction: (() -> Unit)? = null

    /**
     * Both presenters stay null until applyCollage succeeds; startPlayback skips the page
     * animation while collageWidget is null.
     */
    private var presenter: CollageViewPresenter? = null
    private var collageWidget: CollageWidgetPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Cblue_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container, so the binding root is returned as the dialog's
        // whole content view.
        binding = DialogPreviewSingleCollageBinding.inflate(
            inflater,
        )
        return requireBinding.root
    }

    override fun onDestroyView() {
        // The collage is torn down before the superclass destroys the view, and pending load or
        // playback subscriptions are cleared afterwards.
        collageView.destroyCollage()
        super.onDestroyView()
        disposables.clear()
    }

    override fun onPause() {
        // Animations are paused only while the dialog is actually showing; onResume resumes them
        // unconditionally.
        if (dialog?.isShowing == true) {
            collageView.pauseAnimations()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        collageView.resumeAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireBinding) {
            toolbarPreview.setDebouncedOnClickListener {
                closeAction?.invoke()
            }
            closeButton.setDebouncedOnClickListener {
                closeAction?.invoke()
            }
            // Tapping anywhere on the root that no child consumes also closes.
            root.setDebouncedOnClickListener {
                closeAction?.invoke()
            }
            watermarkClickable.setDebouncedOnClickListener {
                watermarkAction?.invoke()
            }
            editLayout.setDebouncedOnClickListener {
                // The dialog is dismissed before the edit callback runs, for both the edit layout
                // and the edit button.
                dismiss()
                editAction?.invoke()
            }
            editButton.setDebouncedOnClickListener {
                dismiss()
                editAction?.invoke()
            }

            // Set before loadCollage runs, so the view already has its mode when the collage
            // arrives.
            collageView.useCase = CollageViewMode.ShareMenuMultiPagePreview

            val resource = requireActivity().resources
            WatermarkLayoutHelper.applyWatermarkWidth(resource, watermarkImage, watermarkClickable)
        }

        // Load collage
        loadCollage()
    }

    private fun loadCollage() {
        repository.loadCollage(collageId).subscribeIoObserveMainSingle().subscribe({ collageProject ->
            try {
                // On any failure here the error is recorded and the dialog dismissed, but the
                // hasChanges check below still runs.
                applyCollage(collageProject.collages[pageIndex])
            } catch (e : Throwable) {
                recordException(e)
                dismiss()
            }
            // With pending changes the view stays hidden until playback is ready; otherwise it is
            // shown at once.
            if (collageView.hasChanges()) {
                // Wait for playback ready before displaying
                awaitPlaybackReady()
            } else {
                collageView.isVisible = true
            }
        }, { e ->
            recordException(e)
            dismiss()
        }).addTo(disposables)
    }

    private fun startPlayback() {
        collageView.isPlaying = true
        // Replays the collage's own page animation after playback is switched on.
        collageWidget?.let { widget ->
            widget.applyPageAnimation(
                animation = widget.collage.pageAnimation
            )
        }
        // Show the view after a short delay, unless the fragment is detached by then
        collageView.postDelayed({
            // Guards against showing the view after the fragment has been detached during the 100
            // ms delay.
            if (!isDetached) {
                collageView.isVisible = true
            }
        }, 100)
    }

    private fun awaitPlaybackReady() {
        // Only values that stay unchanged for 50 ms pass the debounce, and the filter keeps only
        // false. For example, true followed by false 10 ms later, then silence, lets false through
        // 50 ms after it arrives. take(1) then calls startPlayback once.
        collageView.observeAnimatable()
            .debounce(50, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { InvertBooleanFunction(it) }
            // Take only the first time we reach this point
            .take(1)
            .subscribe {
                startPlayback()
            }
            .addTo(disposables)
    }

    private fun applyCollage(collage: Collage) {
        // The image loader is tied to this fragment and uses the collage id as its backup path.
        val elroDor = ElroDor.forFragment(this)
            .withBackupPath(collage.id.toString())
            .withFallbackPcAssetEnabled(true)
        // The widget factory is looked up by the collage id string.
        val factory = ServiceLocator.get<ScrapWidgetFactoryImpl>(collage.id.toString())
        val defaultBackground = Background.fromUrl(CollageModelSettings.defaultBackground)
        // Order matters: the widget is attached to the view and wrapped by the Export-mode
        // presenter before start() and bindStreams() run.
        collageWidget = CollageWidgetPresenter(collage, collageModel, factory, defaultBackground)
        collageView.collageWidget = collageWidget!!
        presenter = CollageViewPresenter(
            collageView, collageWidget!!, elroDor, RenderMode.Export, AndroidSchedulers.mainThread()
        )
        collageWidget!!.start()
        presenter!!.bindStreams()

        // Watermark visibility is applied only after a collage has been set up.
        setOverlayVisibility(requireBinding, showWatermark)
    }

    private fun setOverlayVisibility(binding: DialogPreviewSingleCollageBinding, show: Boolean) {
        if (show) {
            binding.watermarkImage.visibility = View.VISIBLE
            binding.watermarkClickable.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the watermark's layout space, so hiding it does not shift the
            // preview.
            binding.watermarkImage.visibility = View.INVISIBLE
            binding.watermarkClickable.visibility = View.INVISIBLE
        }
    }

    companion object {
        private const val ARG_COLLAGE_ID = "arg_collage_id"
        private const val ARG_PAGE_INDEX = "arg_page_index"
        private const val ARG_SHOW_WATERMARK = "arg_show_watermark"

        /**
         * Builds the fragment with all three arguments set; onCreate and later lifecycle methods
         * read them through the delegated properties.
         */
        fun newInstance(collageId: Long, pageIndex: Int, showWatermark: Boolean) = ShareMenuDialogFragment().apply {
            arguments = bundleOf(
                ARG_COLLAGE_ID to collageId,
                ARG_PAGE_INDEX to pageIndex,
                ARG_SHOW_WATERMARK to showWatermark,
            )
        }

    }
}
