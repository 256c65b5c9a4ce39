/*
 * A share-menu screen that shows a collage preview, a progress indicator and share buttons, and
 * hands every user action to an activity-scoped ShareMenuViewModel2. onCreateView inflates the
 * binding and builds the preview switcher. It then attaches the view model and subscribes to its
 * streams, attaches a child ShareMenuFragment for output options, and wires the click listeners.
 * Taps and back presses are debounced with RxJava and forwarded to the view model, which answers
 * through streams driving progress, toasts, the share dialog and the output options. Every stream
 * subscription lives in one CompositeDisposable that is cleared in onDestroyView; the
 * progress-hide timer is held apart and disposed there too.
 */
package com.garviria.renrenex.sharemenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.binding.ShareMenuBinding
import app.extras.FragmentLongArgument
import app.extras.FragmentStringArgument
import app.animation2.RotationAnimator
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.protocol.EditorProtocol
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.sharemenu.viewmodel.ShareMenuViewModel2
import com.garviria.reactive.util.Signal
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.debug.recordException
import com.garviria.util.rxutil.observeMainCompletable
import com.garviria.util.rxutil.observeMainObservable
import com.jakewharton.rxbinding2.view.RxView
import dialog.SharerDialog
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import share.ActivityResultHelper
import common.BackPressHandler
import share.OnPostClickListener
import share.ShareMenuListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShareMenuFragment2() : Fragment(), BackPressHandler.Listener {

    private lateinit var binding: ShareMenuBinding
    private lateinit var shareMenuCollagePreviewView: ShareMenuView
    private lateinit var outputOptionFragment: ShareMenuFragment

    /**
     * The owner is the host activity, so Koin keeps one view model per activity and it outlives
     * this fragment's view.
     */
    private val viewModel: ShareMenuViewModel2 by viewModel(ownerProducer = { requireActivity() })
    /**
     * Defaults to -1 when the argument is absent; it is passed unchanged to viewModel.attach.
     */
    private val collageId by FragmentLongArgument("collage_id", -1L)
    private val from by FragmentStringArgument("from", "")
    /**
     * Carries back-press signals from onBackPressed to bindRefreshSignal; as a PublishSubject it
     * drops anything emitted before that subscription exists.
     */
    private val shareSubject: Subject<Any> = PublishSubject.create()
    /**
     * Kept so dismissRequests can close the dialog; onCreate may also fill it with a dialog
     * already in the activity's fragment manager.
     */
    private var shareDialog: SharerDialog? = null
    private val disposables = CompositeDisposable()

    /**
     * Pending timer that hides the progress indicator; each new schedule disposes the previous one
     * first.
     */
    private var hideProgressDisposable: Disposable? = null
    private val analyticsTracker: AnalyticsEvents by inject()
    private val editorProtocol: EditorProtocol by inject()

    /**
     * The back button ends up in the same view-model call as a system back press.
     */
    private fun onSaveButtonClicked(any: Any) {
        viewModel.onBackPressed()
    }

    /**
     * Maps the clicked button to a numeric option id, e.g. btn_share_to_whatsapp gives 110 for
     * selectShareOption; an unlisted id returns without calling the view model.
     */
    private fun onShareButtonClick(view: View) {
        val shareOptionId = when (view.id) {
            R.id.btn_share_to_renrenex -> 101
            R.id.btn_share_to_facebook -> 104
            R.id.btn_share_to_instagram -> 103
            R.id.btn_share_to_facebook_messenger -> 105
            R.id.btn_share_to_whatsapp -> 110
            R.id.btn_share_to_gmail -> 111
            R.id.btn_share_to_native_print -> 112
            R.id.btn_share_to_others -> 109
            else -> return
        }

        viewModel.selectShareOption(shareOptionId)
    }

    private fun onEditButtonClick(view: View) {
        openDrasaLor()
    }

    private fun onEditTextClick(view: View) {
        openDrasaLor()
    }

    ////////////////////////////////////////
    // UI
    ////////////////////////////////////////

    private fun updateProgressIndicator(progress: Int) {
        binding.saveProgressIndicator.visibility = View.VISIBLE

        // Option 100 decides whether the output is an image; if that option is missing this is
        // false.
        val isImageOutput = viewModel.getShareOption(100)?.isImage() ?: false

        // Reached from setProgressValue, progress is already clamped, so this branch means exactly
        // 0 with image output; it then shows a random fraction in [0.25, 0.75) instead of an empty
        // bar.
        if (progress <= 0 && isImageOutput) {
            // Random progress between 25% and 75%
            val percentage = Random(System.currentTimeMillis()).nextDouble(0.25, 0.75).toFloat()
            binding.saveProgressIndicator.setProgress(percentage)
        } else {
            // Converts percent to a fraction, e.g. 40 becomes 0.4.
            binding.saveProgressIndicator.setProgress(progress / 100f)
        }

        // At completion the indicator also shows the output format text, which is null when the
        // sharer is already ready.
        if (progress >= 100) {
            val outputOption = viewModel.getShareOption(100) ?: return
            val resources = binding.saveProgressIndicator.resources
            binding.saveProgressIndicator.setSavedFormatText(getOutputOptionText(resources, outputOption))
        }
    }

    private fun configureSocialButtons() {
        // Social buttons stay hidden unless this preference is set; it defaults to false.
        val isSocialFeatureEnabled =
            ConfigPrefs.getBoolean(activity, "pref_key_social_switch", false)
        if (!isSocialFeatureEnabled) {
            hideSocialButtons()
        }

        // The output-option child fragment is attached whether or not the social buttons are
        // shown.
        attachOutputOptionFragment()
    }

    private fun setProgressValue(progress: Int) {
        // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0, so a value past 100 still
        // triggers the hide below.
        val progressCoerced = progress.coerceIn(0, 100)
        updateProgressIndicator(progressCoerced)

        if (progressCoerced == 100) {
            // Schedules the indicator to disappear after the default 1200 ms.
            showProgressAfterDelay()
        }
    }

    ////////////////////////////////////////
    // Binding
    ////////////////////////////////////////

    private fun bindInputs() {
        // All four inputs are bound only from bindViewModel, after the view model is attached.
        bindCloseButton()
        bindShareButton()
        bindSaveButton()
        bindRefreshSignal()
    }

    private fun bindSaveButton() {
        // debounce emits a click only after 150 ms without another, so a burst of taps yields one
        // call; debounce delivers on RxJava's computation scheduler, hence observeMainObservable
        // before touching the UI.
        RxView.clicks(binding.backButton)
            .debounce(DEBOUNCING_DURATION_MILS, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { onSaveButtonClicked(it) }
            .addTo(disposables)
    }

    private fun bindShareButton() {
        // The done button reports completion rather than starting a share.
        RxView.clicks(binding.doneButton)
            .debounce(DEBOUNCING_DURATION_MILS, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { viewModel.onShareCompleted() }
            .addTo(disposables)
    }

    private fun bindRefreshSignal() {
        // Back presses within 150 ms of each other collapse into one viewModel.onBackPressed.
        shareSubject
            .debounce(DEBOUNCING_DURATION_MILS, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { onRefreshSignal(it) }
            .addTo(disposables)
    }

    private fun onRefreshSignal(it: Any?) {
        viewModel.onBackPressed()
    }

    private fun bindCloseButton() {
        // Taps on the remove-watermark button end up as onShareRequested(false).
        RxView.clicks(binding.removeWatermarkButton)
            .debounce(DEBOUNCING_DURATION_MILS, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { onCloseButtonClicked(it) }
            .addTo(disposables)
    }

    ////////////////////////////////////////
    // ViewModel Event Handling
    ////////////////////////////////////////
    private fun onCloseButtonClicked(any: Any) {
        viewModel.onShareRequested(false)
    }

    private fun setViewVisibility(
        view: View?,
        visible: Boolean
    ) {
        // A null view is ignored; otherwise visibility and alpha are set together, so a shown view
        // is never left transparent.
        if (view == null) return

        if (visible) {
            view.visibility = View.VISIBLE
            view.alpha = 1f
        } else {
            view.visibility = View.GONE
            view.alpha = 0f
        }
    }

    /**
     * Turns a view-model message into toast text; two cases return fixed English strings, and any
     * case not listed falls back to the generic error string.
     */
    private fun getShareTypeString(shareMessage: ShareMessage): String {
        val stringRes = when (shareMessage) {
            ShareMessage.DIALOG_TEXT_SHARING -> R.string.sharing_collage
            ShareMessage.DIALOG_TEXT_SAVING,
            ShareMessage.WORDING_TEXT_SAVING -> R.string.saving_to_gallery
            ShareMessage.WORDING_TEXT_TO_SAVE -> R.string.save_to_gallery
            ShareMessage.WORDING_TEXT_SHARING -> R.string.sharing_collage
            ShareMessage.WORDING_TEXT_NO_NETWORK -> R.string.no_internet_connection
            ShareMessage.WORDING_TEXT_SAVED_AND_SHARED,
            ShareMessage.WORDING_TEXT_SAVED -> R.string.saved_to_gallery
            ShareMessage.WORDING_TEXT_SHARE_FAILED -> R.string.save_share_error_occur
            ShareMessage.WORDING_TEXT_SHARE_AS_IMAGE -> R.string.share_page_toast_video_to_image
            ShareMessage.WORDING_TEXT_APP_NOT_INSTALLED -> R.string.exception_of_app_not_installed
            ShareMessage.WORDING_SHARING_COMPLETE -> R.string.shared_successfully
            ShareMessage.WORDING_TEXT_NOT_LOGIN -> return "Not Login."
            ShareMessage.WORDING_TEXT_INTERNET_TIMEOUT -> return "Internet Timeout."

            else -> R.string.save_share_error_occur
        }

        // Fragment.resources needs the fragment to be attached to a context.
        return resources.getString(stringRes)
    }

    //////////////////////////////////////
    // Utils
    ///////////////////////////////////////
    private val watermarkWidthPercent: Float
        get() {
            // Read fresh on each access, so it needs an attached activity.
            val res = requireActivity().resources
            return ResourcesCompat.getFloat(res, R.dimen.watermark_collage_width_percent)
        }

    /**
     * Only the latest call takes effect: an earlier pending hide is disposed first, e.g. a hide
     * scheduled at 100% is replaced by the one from onPause. A delay of 0 hides at once.
     */
    private fun showProgressAfterDelay(delayMilli: Long = 1200) {
        if (hideProgressDisposable != null) {
            hideProgressDisposable!!.dispose()
        }

        if (delayMilli == 0L) {
            binding.saveProgressIndicator.visibility = View.GONE
            return
        }

        // This timer is not added to disposables, so onDestroyView disposes it separately.
        hideProgressDisposable = Completable
            .timer(delayMilli, TimeUnit.MILLISECONDS)
            .observeMainCompletable()
            .subscribe { hideProgressIndicator() }
    }

    private fun hideProgressIndicator() {
        binding.saveProgressIndicator.visibility = View.GONE
    }

    /**
     * Hides the spacer, label and button of the social row together.
     */
    private fun hideSocialButtons() {
        binding.spaceW.visibility = View.GONE
        binding.renrenexLabel.visibility = View.GONE
        binding.renrenexButton.visibility = View.GONE
    }

    private fun setupSubscriptions() {
        setupShareButtons()
        setupClickListeners()
    }

    private fun getOutputOptionText(
        resources: Resources,
        outputOption: ShareOption
    ): String? {
        // Returns null when the sharer is ready or when all pages or the current page is chosen;
        // the when has no else, so it must cover every ShareOption.
        val isOutputReady = viewModel.isSharerReady()
        if (isOutputReady) {
            return null
        }
        val stringId = when (outputOption) {
            ShareOption.AllPages, ShareOption.CurrentPage -> return null

            ShareOption.Video -> R.string.output_setting_video

            ShareOption.Gif -> R.string.output_setting_video_to_gif

            ShareOption.Image -> R.string.output_setting_image_standard

            ShareOption.HdImage -> R.string.output_setting_image_hd

            ShareOption.VideoToImage -> R.string.output_setting_video_to_image

            ShareOption.VideoToHdImage -> R.string.output_setting_video_to_image_hd
        }
        return resources.getString(stringId)
    }

    /**
     * Logs the tap, opens the editor for the view model's first item when there is one, and
     * finishes the host activity in both cases.
     */
    private fun openDrasaLor() {
        analyticsTracker.tapShareMenuPreviewEdit()
        val activity = requireActivity()

        val collageId = viewModel.getFirstItemId()
        if (collageId != null) {
            val intent = editorProtocol.createEditorIntent(
                activity,
                collageId,
                0
            )

            activity.startActivity(intent)
        }
        activity.finish()
    }

    ////////////////////////////////////////
    // UI Components
    ////////////////////////////////////////

    private fun setupClickListeners() {
        binding.editButton.setOnClickListener { onEditButtonClick(it) }
        binding.editLayout.setOnClickListener { onEditTextClick(it) }
    }

    private fun attachOutputOptionFragment() {
        val outputFragment = ShareMenuFragment()

        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace clears anything already in the container; commit is scheduled, not run
        // immediately, but the reference is kept at once.
        transaction.replace(binding.outputOptionContainer.id, outputFragment)
        transaction.commit()

        this.outputOptionFragment = outputFragment
    }

    private fun setupShareButtons() {
        val listener = View.OnClickListener { onShareButtonClick(it) }
        val viewIds = listOf(
            R.id.btn_share_to_renrenex,
            R.id.btn_share_to_facebook,
            R.id.btn_share_to_whatsapp,
            R.id.btn_share_to_facebook_messenger,
            R.id.btn_share_to_instagram,
            R.id.btn_share_to_gmail,
            R.id.btn_share_to_native_print,
            R.id.btn_share_to_others
        )
        // Every listed id must exist in the inflated layout, since each lookup result is used
        // directly.
        viewIds.forEach {
            binding.root.findViewById<View>(it).setOnClickListener(listener)
        }
    }

    private fun showShareDialog(
            title: String,
            caption: String?,
            thumbnailFilePath: String,
            onPostClickListener: OnPostClickListener?
    ) {
        // The listener is also stored on the view model so onCreate can reconnect it to this
        // dialog after the fragment is recreated.
        shareDialog = SharerDialog.Builder()
                .setTitle(title)
                .setCaption(caption)
                .setThumbnailFilePath(thumbnailFilePath)
                .setListener(onPostClickListener)
                .build()
        viewModel.dialogListener = onPostClickListener

        // Show dialog.
        ScreenUtils.showDialog(activity, shareDialog, "tag_share_dialog")
    }

    private fun bindViewModel() {
        val viewModel = viewModel

        // If the host is not an ActivityResultHelper, nothing is attached and no inputs are bound.
        val parent = activity as? ActivityResultHelper
                ?: return

        val preview = shareMenuCollagePreviewView

        viewModel.attach(preview, parent, collageId, from, watermarkWidthPercent)

        // One flag drives both the remove-watermark button and the preview's edit button.
        viewModel.shareEnabled
            .observeMainObservable()
            .subscribe { shareEnabled ->
                setViewVisibility(binding.removeWatermarkButton, shareEnabled)
                shareMenuCollagePreviewView.setEditButtonVisible(shareEnabled)
            }
            .addTo(disposables)

        // Each state event runs the rotation animation 600 ms after it arrives.
        viewModel.stateSubject
            .delay(FADE_IN_DELAY_MILS, TimeUnit.MILLISECONDS)
            .observeMainObservable()
            .subscribe { fadeInRemoveWatermark(it) }
            .addTo(disposables)

        // Not switched to the main thread here; the hide itself still runs through the timer's
        // observeMainCompletable.
        viewModel.cleared
            .subscribe { showProgressAfterDelay() }
            .addTo(disposables)

        // No main-thread step is added, so setProgressValue runs on whichever thread emits the
        // progress.
        viewModel.progress
            .subscribe { setProgressValue(it) }
            .addTo(disposables)

        viewModel.messages
            .observeMainObservable()
            .subscribe { ActivityUtils.showShortToast(activity, getShareTypeString(it)) }
            .addTo(disposables)

        // Does nothing when no dialog has been shown or restored.
        viewModel.dismissRequests
            .subscribe { shareDialog?.dismiss() }
            .addTo(disposables)

        // Reconfigures the child fragment with the preview's animation flag and page count.
        viewModel.previews
            .observeMainObservable()
            .subscribe { outputOptionFragment.showOutputOptions(it.isAnimatedCollage, it.pageCount) }
            .addTo(disposables)

        viewModel.dialogData
            .observeMainObservable()
            .subscribe {
                showShareDialog(
                    it.title ?: "",
                    it.caption,
                    it.thumbnailFilePath,
                    it.listener
                )
            }
            .addTo(disposables)

        bindInputs()
    }

    private fun fadeInRemoveWatermark(any: Any) {
        val removeWatermarkButton = binding.removeWatermarkButton
        RotationAnimator.rotateWithCallback(removeWatermarkButton)
    }

    /////////////////////////////////////
    // Override Methods
    /////////////////////////////////////
    override fun onBackPressed(): Boolean {
        // Only a resumed fragment claims the back press; it then emits a signal, and false lets
        // the caller handle the back press itself.
        var isSemanticBackActionDone = false

        if (isResumed) {
            shareSubject.onNext(Signal)
            isSemanticBackActionDone = true
        }

        return isSemanticBackActionDone
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Reopens the editor only for request 121 with RESULT_OK and a "Re-Edit" extra set to
        // true.
        if (resultCode == Activity.RESULT_OK
            && requestCode == 121
            && data != null
        ) {
            val isReEdit = data.getBooleanExtra("Re-Edit", false)
            if (isReEdit) {
                // Open collage editor directly.
                openDrasaLor()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registers this fragment with the activity only if the activity is a ShareMenuListener;
        // onDetach removes it the same way.
        if (getActivity() is ShareMenuListener) {
            (getActivity() as ShareMenuListener).addListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setHasOptionsMenu(true)
        val parent = requireActivity().supportFragmentManager

        val newTag = "tag_share_dialog"
        // Reconnects to a dialog already present under the same tag, so dismiss requests still
        // reach it and its post or cancel reaches the pending share.
        val fragment = parent.findFragmentByTag(newTag)
        if (fragment is SharerDialog) {
            shareDialog = fragment
            fragment.listener = viewModel.dialogListener
        }
    }

    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        val animator: Animation
        try {
            // A missing animation resource is recorded and null is returned, so the fragment
            // framework falls back to its default.
            val animationRes = if (enter) R.anim.share_menu_in else R.anim.share_menu_out
            animator = AnimationUtils.loadAnimation(getActivity(), animationRes)
        } catch (e: Resources.NotFoundException) {
            recordException(e)
            return null
        }

        return animator
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize binding.
        binding = ShareMenuBinding.inflate(inflater)

        // Preview Control View
        shareMenuCollagePreviewView = ShareMenuSwitcher(binding, requireActivity())

        // The binding and preview view must be set above, because bindViewModel reads both.
        bindViewModel()

        configureSocialButtons()

        setupSubscriptions()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear disposes the subscriptions but leaves the container usable for the next
        // onCreateView.
        disposables.clear()
        shareMenuCollagePreviewView.release()
        hideProgressDisposable?.dispose()
    }

    override fun onDetach() {
        if (getActivity() is ShareMenuListener) {
            (getActivity() as ShareMenuListener).removeListener(this)
        }
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Pausing also schedules the progress indicator to hide.
        shareMenuCollagePreviewView.onPause()
        showProgressAfterDelay()
    }

    override fun onResume() {
        super.onResume()
        shareMenuCollagePreviewView.onResume()
    }

    companion object {
        /**
         * Quiet period for every debounced click and back signal.
         */
        const val DEBOUNCING_DURATION_MILS = 150L
        /**
         * Delay between a state event and the remove-watermark animation.
         */
        const val FADE_IN_DELAY_MILS = 600L
    }
}
