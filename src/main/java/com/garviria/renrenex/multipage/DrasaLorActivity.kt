/*
 * Hosts the collage editor screen: onCreate links a Koin editor scope, inflates the layout, builds
 * the back-press handler and layout picker through Koin, then loads the collage asynchronously
 * through DrasaLorInitHelper behind a progress dialog. A successful load binds those helpers to
 * the resulting widget and emits on initCollageFinished; that relay holds back the click
 * listeners, the resource warm-up and any held activity results until the editor exists. Layout
 * picker states choose the PickerStep that receives later activity results. Editor presenters call
 * back through CollageEditorView to drive the save panel, dialogs, overlays and toasts, and to
 * close with RESULT_OK or RESULT_CANCELED. The companion builds the launch intents.
 */
package com.garviria.renrenex.multipage

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import androidx.lifecycle.lifecycleScope
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.collageview.CollageViewMode
import com.garviria.renrenex.editor.layoutpicker.view.LayoutPickerContainerView
import com.garviria.renrenex.editor.layoutpicker.view.background.StandaloneBackgroundPickerView
import com.garviria.renrenex.editor.menu.CollageMenuPresenter
import com.garviria.renrenex.editor.protocol.PhotoPickerState
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.editor.widget.CollageSaveController
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.model.ImageInfo
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.model.gson.structure
import com.garviria.renrenex.multipage.di.EditorScopeFactory
import com.garviria.renrenex.multipage.helper.DrasaLorBinder
import com.garviria.renrenex.multipage.helper.DrasaLorInitHelper
import com.garviria.renrenex.multipage.helper.MultiPageEditorHelper
import com.garviria.renrenex.multipage.helper.MultiPageHelperFactory
import com.garviria.renrenex.multipage.repository.MultiPageScopedRepository
import com.garviria.renrenex.purchase.iap.IapDialog
import com.garviria.renrenex.translator.CollageCache
import com.garviria.renrenex.util.AppEnvironment
import com.garviria.renrenex.util.IntentExtrasReader
import com.garviria.renrenex.util.StickerLimits
import com.garviria.util.ActivityHelper
import com.garviria.util.ScreenUtils
import com.garviria.util.ServiceLocator
import com.garviria.util.android.ext.ActivityUtils
import com.garviria.util.config.ExceptionConsts
import com.garviria.util.debug.logDebug
import com.garviria.util.debug.logException
import com.garviria.util.file.FileManager
import com.garviria.util.keyboard.KeyboardControllerFactory
import com.garviria.util.rxutil.filterSome
import com.garviria.util.rxutil.observeOnUi
import com.garviria.util.rxutil.scheduleCompletable
import com.garviria.util.rxutil.scheduleSingle
import com.garviria.util.rxutil.scheduleStream
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.Locale
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.activityScope
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.scope.Scope
import com.jakewharton.rxrelay2.BehaviorRelay
import org.koin.core.parameter.parametersOf
import app.storage.StoragePermissionActivity
import app.click.setDebouncedOnClickListener
import confirmation.ConfirmChoice
import confirmation.ConfirmPresenter
import app.multipage.ui.EditorLayoutBinding
import app.drasalor.CollageEditingState
import domain.event.DomainEvent
import collage.EditorFlow
import notification.permission.NotificationPermissionTracker
import editor.photopicker.PickerTabStateStore
import com.garviria.widget.picker.PickerView
import qa.CollageActionMenu
import qa.DrasaLorMode
import qa.DrasaLorContract
import qa.ReEditHandler
import protocol.AlignmentDecorator
import com.garviria.renrenex.editor.protocol.EditorNavigator
import editor.CollageEditorView
import activityresult.ActivityResultHolder
import activityresult.ActivityResultHolderProvider
import activityresult.PickerStep
import saving.StateSaver
import scope.util.linkScope
import app.session.EditorSession
import logging.EventLogger

/**
 * Acts as the CollageEditorView that editor presenters call back into, and as the
 * ActivityResultHolderProvider through which the layout picker can read the activity result still
 * held here.
 */
class DrasaLorActivity : StoragePermissionActivity(), CollageEditorView,
    ActivityResultHolderProvider, AndroidScopeComponent {
    /**
     * Activity-bound Koin scope; onCreate links it to the editor scope made by EditorScopeFactory
     * before any scoped object is fetched.
     */
    override val scope: Scope by activityScope()

    /**
     * Set only when the collage load succeeds, so it is null during loading, after a failed load
     * and in a blocked editor; every use goes through ?.
     */
    private var editorFragment: DrasaLorWidget? = null
    /**
     * This and the next two fields are set in initPresenters, before the collage load starts.
     */
    private var collageHelper: DrasaLorBinder? = null
    private var backPressHandler: ReEditHandler? = null
    private var layoutPicker: DrasaLorContract? = null
    /**
     * Set by showCollageMenu and cleared by hideCollageMenu.
     */
    private var toolbarController: CollageActionMenu? = null
    /**
     * Only restored from and written back to the saved-state bundle in this class, under the same
     * key in both places.
     */
    private var photoEffectOutputFile: File? = null
    /**
     * The picker step that gets activity results; chosen by the layout picker's states in
     * observeEditorStates and stopped and cleared by stopBackgroundJob.
     */
    private var resultHandler: PickerStep? = null
    /**
     * Last collage-related activity result not yet handled; cleared once the current step handles
     * it or whenever the layout picker reports a new state.
     */
    private var activityResult: ActivityResultHolder? = null
    private var loadingDialog: ProgressDialog? = null

    private lateinit var binding: EditorLayoutBinding

    /**
     * Lazy because binding is assigned only in onCreate; reading either view before the inflate
     * throws UninitializedPropertyAccessException.
     */
    private val collageView by lazy { binding.collageView }
    private val rootLayout by lazy { binding.root }

    private val navigator: EditorNavigator by inject { parametersOf(this, lifecycle) }
    private val collageRepository: MultiPageScopedRepository by inject()
    /**
     * A BehaviorRelay replays its last value, so a subscriber added after a successful load runs
     * at once, while one added before waits for the load to finish.
     */
    private val initCollageFinished: BehaviorRelay<Unit> = BehaviorRelay.create()

    private var toast: Toast? = null
    private val translator: CollageCache by inject()
    private val stateSaver: StateSaver by inject()
    private val analytics: AnalyticsEvents by inject()
    /**
     * Holds the activity's subscriptions; cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Guards the cancel-then-replace of toast, so a new message always cancels the one before it.
     */
    private val toastLock = Any()

    /**
     * Returns null when no collage result is pending.
     */
    override fun getActivityResultHolder(): ActivityResultHolder? = activityResult

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isCollageRequest(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val result = ActivityResultHolder(requestCode, resultCode, data, false)
        this.activityResult = result
        initCollageFinished.observeOnUi().subscribe {
            val handler = resultHandler ?: return@subscribe
            if (handler.canHandle(result)) {
                handler.handle(result)
                activityResult = null
            }
        }.addTo(disposables)
    }

    /**
     * Order matters: the binding must exist before initPresenters uses it, observeEditorStates
     * returns early without the layout picker, and the loading dialog must exist before
     * loadCollage shows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The blocked path finishes before the binding exists, which is why onDestroy checks
        // isInitialized.
        if (ActivityHelper.shouldBlockEditor()) {
            ActivityUtils.showLongToast(this, R.string.network_error_msg_offline)
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // Enable the Koin scope
        val editorScope = EditorScopeFactory.createScope(this)
        scope.linkScope(editorScope)

        enableFullscreen()

        // Bind view
        binding = EditorLayoutBinding.inflate(layoutInflater)
        // The view mode is set before the layout becomes the content view.
        collageView.setUseCase(CollageViewMode.DrasaLor)
        setContentView(rootLayout)
        createLoadingDialog()

        initPresenters()

        observeEditorStates()

        // On a fresh start this also reads the intent's picker state, before the load begins.
        restoreOutputFile(savedInstanceState)
        loadCollage(savedInstanceState)

        // Runs on the UI thread once the load succeeds; the editor-dependent setup waits here
        // because it needs editorFragment.
        initCollageFinished.observeOnUi().subscribe {
            bindClickListeners()
            prefetchResources()
            // Empties both of the manipulator's history lists once the collage has loaded.
            resetManipulator()
            AppEnvironment.onEditorOpened()

            showPendingToast()
        }.addTo(disposables)
    }

    /**
     * Fetches the helpers from Koin with runtime parameters; the back-press handler and layout
     * picker get the shared collageRepository, and the layout picker also gets this activity as
     * its source of held activity results.
     */
    private fun initPresenters() {
        val helperFactory = get<MultiPageHelperFactory>()
        collageHelper = DrasaLorBinder(collageView, this, helperFactory)
        // The keyboard controller's subscriptions go into disposables, so they end in onDestroy.
        val keyboard = KeyboardControllerFactory.createForActivity(this, disposables, false)
        backPressHandler = get<ReEditHandler> {
            parametersOf(binding, this as CollageEditorView, navigator, collageRepository)
        }
        layoutPicker = get<DrasaLorContract> {
            parametersOf(this, this as ActivityResultHolderProvider, rootLayout, keyboard, collageRepository)
        }
    }

    /**
     * Not cancelable by back press or by an outside tap, so the user cannot dismiss it while the
     * collage loads.
     */
    private fun createLoadingDialog() {
        loadingDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.in_progress_dialog_message))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * With saved state only the output file path comes back; without it this is a first start, so
     * the intent's extras are read instead.
     */
    private fun restoreOutputFile(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            savedInstanceState.getString("saved_photo_effect_output_file_path")
                ?.let { photoEffectOutputFile = File(it) }
        } else {
            initFromIntent()
        }
    }

    /**
     * A fresh start resets the EditorSession instance; a recreation keeps it. The dialog shows on
     * subscribe and doFinally hides it after success, failure or disposal.
     */
    private fun loadCollage(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) EditorSession.resetInstance()
        val context = DrasaLorInitHelper.InitContext(collageView, savedInstanceState, intent)
        val initHelper = get<DrasaLorInitHelper> { parametersOf(context) }
        // Load time example: started at 1000 ms and finished at 1450 ms, the debug log reads
        // "collage editor initialized in 450 ms".
        val startInitializingTime = System.currentTimeMillis()

        initHelper.initialize()
            .scheduleSingle()
            .doOnSubscribe { ScreenUtils.showDialog(this, loadingDialog) }
            .doFinally { ScreenUtils.dismissDialog(this, loadingDialog) }
            .subscribe(
                { result: DrasaLorInitHelper.EditorResult ->
                    setEditorFragment(result.editorWidget)
                    val pageHandler = MultiPageEditorHelper(collageRepository)
                    // The page handler, backed by the same repository, becomes the manipulator's
                    // save service.
                    editorFragment?.manipulatorProvider?.setSaveService(pageHandler)

                    val loadedCollage = result.editorWidget.collage
                    // The backup path is the collage id as text, so collage id 42 gives "42".
                    val elroDor = ElroDor.forActivity(this)
                        .withFallbackPcAssetEnabled(true)
                        .withBackupPath(loadedCollage.id.toString())

                    // Each helper is bound to the loaded widget before initCollageFinished is
                    // emitted, so the work waiting on the relay finds them attached.
                    collageHelper?.bind(result.editorWidget)
                    backPressHandler?.attach(result.editorWidget, elroDor)
                    layoutPicker?.attachEditor(result.editorWidget, navigator, elroDor)
                    collageRepository.removeById(loadedCollage.id)

                    // Releases the setup block from onCreate and any activity results waiting in
                    // onActivityResult.
                    initCollageFinished.accept(Unit)
                    collageHelper?.start()

                    val editorReadyTime = System.currentTimeMillis() - startInitializingTime
                    val editorReadyMessage = String.format(Locale.getDefault(), "collage editor initialized in %d ms", editorReadyTime)
                    logDebug(editorReadyMessage)
                }, { initFailure -> handleLoadingCollageFailed(initFailure) }
            )
            .addTo(disposables)
    }

    /**
     * Logs the failure, shows a message and closes. Only a failure whose cause is an
     * OutOfMemoryError gets the out-of-memory text; a bare OutOfMemoryError, or any other error,
     * gets the generic error text.
     */
    private fun handleLoadingCollageFailed(initFailure: Throwable) {
        logException(ExceptionConsts.DrasaLorInitializationFailException("Fail to initiate collage editor", initFailure))

        if (initFailure.cause is OutOfMemoryError) {
            ActivityUtils.showLongToast(this, R.string.caption_be_out_of_memory)
        } else {
            ActivityUtils.showLongToast(this, R.string.error_save_file)
        }
        close()
    }

    /**
     * Clears IntentExtrasReader first, and restores the picker tab state only when the launching
     * intent carries one.
     */
    private fun initFromIntent() {
        get<IntentExtrasReader>().clear()
        val photoPickerState = intent.extras?.getParcelable<PhotoPickerState>("extra_photo_picker_state")
        if (photoPickerState != null) {
            get<PickerTabStateStore>().restoreState(photoPickerState)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindClickListeners() {
        rootLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onCanvasTouch()
            true
        }
        binding.canvasArea.setOnClickListener { onCanvasClick() }
        binding.optionButton.setOnClickListener { onOptionClick() }
        // A tap on the dim overlay behind the save panel enters secondary mode.
        binding.dimOverlay.setOnClickListener { onNextClick() }

        binding.loadingOverlay.run {
            loadingView.bindLifecycle(this@DrasaLorActivity.lifecycleScope)
            // Skipping the loading animation sends the Dragged signal to the editor widget.
            loadingView.setOnSkipClickListener { editorFragment?.sendSignal(DomainEvent.Dragged) }
        }
    }

    private fun prefetchResources() = get<AlignmentDecorator>().warmUp(applicationContext)

    /**
     * Returns false when no editor has loaded or when saving throws; the exception is swallowed,
     * so onSaveInstanceState then stores nothing beyond what super saves.
     */
    private fun saveEditorState(saveState: Bundle): Boolean {
        return editorFragment?.let { fragment ->
            try {
                saveState.putBoolean("saved_is_new_project", fragment.isNewCreatedCollage)
                translator.save(fragment.pageCollage, saveState)
                true
            } catch (e: Exception) {
                false
            }
        } ?: false
    }

    public override fun onSaveInstanceState(saveState: Bundle) {
        if (saveEditorState(saveState)) {
            photoEffectOutputFile?.let { saveState.putString("saved_photo_effect_output_file_path", it.toString()) }
            // Reached only when editorFragment exists, which happens after initPresenters has set
            // collageHelper, so the !! holds.
            collageHelper!!.saveState(saveState, stateSaver)
        }
        super.onSaveInstanceState(saveState)
    }

    /**
     * After any permission result, logs the notification permission status through the EventLogger
     * from the ServiceLocator.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val tracker = ServiceLocator.get(EventLogger::class.java)
        NotificationPermissionTracker(this, tracker).logPermissionStatus()
    }

    public override fun onDestroy() {
        // A blocked editor finishes in onCreate, before the binding and the editor scope exist.
        if (!::binding.isInitialized) return super.onDestroy()
        // Teardown order: animation and helpers stop, subscriptions end, the repository and the
        // view release, and the current step stops.
        binding.loadingOverlay.loadingView.stopAnimation()
        backPressHandler?.onDestroy()
        disposables.clear()
        layoutPicker?.stop()
        collageHelper?.stop()
        collageRepository.stop()
        collageView.onDestroy()
        resultHandler?.stop()
        // Its subscription is created after disposables.clear() and never added to it, so this
        // teardown does not cancel the cache deletion.
        clearFastModeFiles()

        super.onDestroy()
    }

    /**
     * Reached when intentForReEdit's REORDER_TO_FRONT brings back a running editor; an index of 0
     * or more starts re-editing that page, and the default of -1 does nothing.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val reEditImageIndex = intent.getIntExtra("extra_re_edit_index_from_share_menu", -1)
        if (reEditImageIndex >= 0) backPressHandler?.startReEdit(reEditImageIndex)
    }

    /**
     * The manipulator is activated on every pause.
     */
    public override fun onPause() {
        super.onPause()
        collageView.onPause()
        collageHelper?.activateManipulator()
    }

    public override fun onResume() {
        super.onResume()
        collageView.onResume()
    }

    /**
     * Never calls super, so Back never finishes the activity directly; backPressHandler decides
     * what happens.
     */
    public override fun onBackPressed() {
        backPressHandler?.reset()
    }

    /**
     * Deletes the "fastmode" cache folder off the calling thread in a fire-and-forget
     * subscription.
     */
    private fun clearFastModeFiles() {
        Completable.fromCallable {
            FileManager.clearCacheFolder(applicationContext, "fastmode")
        }.scheduleCompletable().subscribe()
    }

    private fun enableFullscreen() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun setEmptyState(ifShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden hint takes no layout space.
        binding.txtTapAnywhere.visibility = if (ifShow) View.VISIBLE else View.GONE
    }

    /**
     * Stops the binder before finishing with RESULT_OK; onDestroy stops it again.
     */
    override fun close() {
        collageHelper?.stop()
        setResult(RESULT_OK)
        finish()
    }

    /** The editor reopened its collage: the empty-canvas hint goes away. */
    override fun open() = setEmptyState(false)

    /** The collage was cleared: the empty-canvas hint shows. */
    override fun clear() = setEmptyState(true)

    /**
     * Same path as showCollage: sends the structure and opens the share step.
     */
    override fun loadCollage(collage: Collage) = showCollage(collage)

    /** The user gave up editing: the editor closes without a result. */
    override fun giveUp() {
        collageHelper?.stop()
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Same as close, so the result is RESULT_OK.
     */
    override fun dismiss() = close()

    /**
     * A NullPointerException from the transition manager is logged and swallowed; the constraint
     * change already applied still stands, only without animation.
     */
    private fun runTransition(transition: Transition) {
        try {
            TransitionManager.beginDelayedTransition(rootLayout, transition)
        } catch (e: NullPointerException) {
            logException(e)
        }
    }

    /**
     * Reacts to the first emission of repository states only. With no states it opens the loaded
     * collage's id; otherwise it opens the first state's collage, so states for ids 7 and 9 open
     * 7.
     */
    fun onThumbnailSaved(thumbPath: File?) {
        collageRepository.observeStates().scheduleStream().firstElement().subscribe { editingStates: List<CollageEditingState> ->
            if (editingStates.isEmpty()) {
                editorFragment?.collage?.let { project -> navigator.openCollage(project.id) }
                return@subscribe
            }
            val collage = editingStates[0].collage
            navigator.openCollage(collage.id)
        }.addTo(disposables)
    }

    fun proceedToNext() { navigator.proceedToNext() }

    /**
     * Long toast, replacing any shown toast under the lock.
     */
    override fun showMessage(stringResId: Int) {
        synchronized(toastLock) {
            toast?.cancel()
            toast = ActivityUtils.showLongToast(this, stringResId)
        }
    }

    /**
     * Adapts the window to whichever picker view the layout picker shows: a standalone background
     * picker gets an adjust button, the layout picker container pans. The second subscription sets
     * resize for every other event, including one whose value is null, since null !is
     * LayoutPickerContainerView is true.
     */
    private fun observeEditorStates() {
        val layoutPicker = layoutPicker ?: return
        layoutPicker.observeEvents().filterSome().observeOnUi()
            .subscribe { view: PickerView ->
                if (view is StandaloneBackgroundPickerView) {
                    attachAdjusterButton(view.getAdjustButtonClickedSignal(), layoutPicker.getDisposables())
                    return@subscribe
                }

                if (view is LayoutPickerContainerView) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }.addTo(disposables)
        layoutPicker.observeEvents().filter { it.value !is LayoutPickerContainerView }.subscribe {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }.addTo(disposables)

        // Every state first drops the held activity result. The first fold branch makes the given
        // step current and starts it; the second branch stops and clears the current step.
        layoutPicker.observeStates().observeOnUi().subscribe {
            activityResult = null
            it.fold({ step ->
                resultHandler = step
                step.start()
            }, { stopBackgroundJob() })
        }.addTo(disposables)
    }

    /**
     * Adds a bottom-centred adjust button to the picker container; it does nothing when no collage
     * is loaded. The background subscription goes into both composites, so clearing either one
     * ends it.
     */
    private fun attachAdjusterButton(
        adjusterBtnClickSignal: PublishSubject<Unit>,
        lifeCycle: CompositeDisposable
    ) {
        val collageProject = editorFragment?.collage ?: return
        val button = layoutInflater.inflate(R.layout.duplicate_action, binding.pickerContainer, false)
        collageProject.observeBackground.observeOnUi().subscribe { background: Background ->
            button.visibility = if (Background.isNotColor(background)) View.VISIBLE else View.INVISIBLE
        }.also { disposables.add(it); lifeCycle.add(it) }

        button.setDebouncedOnClickListener { adjusterBtnClickSignal.onNext(Unit) }
        binding.pickerContainer.addView(button)

        // Sets the visibility at once from the current background, before any background emission
        // arrives.
        button.visibility = if (Background.isNotColor(collageProject.background)) View.VISIBLE else View.INVISIBLE
        val viewId = button.id
        val parentId = binding.pickerContainer.id
        val cs = ConstraintSet()
        cs.clone(binding.pickerContainer)
        // Bottom edge sits one activity_padding above the container bottom; the start and end
        // links below centre it horizontally.
        cs.connect(viewId, ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.activity_padding))
        cs.connect(viewId, ConstraintSet.START, parentId, ConstraintSet.START)
        cs.connect(viewId, ConstraintSet.END, parentId, ConstraintSet.END)
        binding.pickerContainer.setConstraintSet(cs)
    }

    /**
     * Stops the current step before dropping it, so no later activity result reaches it.
     */
    private fun stopBackgroundJob() {
        resultHandler?.stop()
        resultHandler = null
    }

    private fun setEditorFragment(widget: DrasaLorWidget) {
        this.editorFragment = widget
    }

    // Request codes whose results are passed on to the current picker step
    private fun isCollageRequest(requestCode: Int): Boolean {
        // Codes 9, 11 to 14, 20, 21 and any above 29 return false and go to super; for example 10
        // is true and 11 is false.
        return when (requestCode) {
            1, 2, 3, 4, 5, 6, 7, 8, 10,
            15, 16, 17, 18, 19,
            22, 23, 24, 25, 26, 27, 28, 29 -> true
            else -> false
        }
    }

    /**
     * Each builder targets this activity and sets extra_start_from, except intentForReEdit. All
     * use the compose action except intentForEcho, which uses the echo action, and
     * intentForTemplate, which sets none.
     */
    companion object Factory {
        fun intentForCollage(context: Context, collageId: Long, from: String): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.setAction("com.garviria.renrenex.action.compose")
            intent.putExtra("extra_collage_id", collageId)
            intent.putExtra("extra_start_from", from)
            return intent
        }

        /**
         * The photo picker extra is added only when a state is given; initFromIntent later
         * restores it.
         */
        fun intentForStructure(
            context: Context,
            collageStructPath: String,
            from: String,
            photoPickerState: PhotoPickerState?
        ): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.action = "com.garviria.renrenex.action.compose"
            intent.putExtra("serialized_collage", collageStructPath)
            intent.putExtra("extra_start_from", from)
            photoPickerState?.let {
                intent.putExtra("extra_photo_picker_state", it)
            }
            return intent
        }

        fun intentForPhotos(
            context: Context,
            photos: ArrayList<ImageInfo>,
            from: String,
            photoPickerState: PhotoPickerState?
        ): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java).apply {
                action = "com.garviria.renrenex.action.compose"
                putExtra("params_photo_infos", photos)
                putExtra("extra_start_from", from)
            }

            photoPickerState?.let {
                intent.putExtra("extra_photo_picker_state", it)
            }

            return intent
        }

        fun intentForBackgroundBundle(
            context: Context,
            bundleId: String,
            url: String?
        ): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.setAction("com.garviria.renrenex.action.compose")
            intent.putExtra("result_background_bundle_id", bundleId)
            intent.putExtra("result_background_bundle_url", url)
            intent.putExtra(
                "extra_start_from",
                EditorFlow.BACKGROUND_STORE.label
            )
            return intent
        }

        fun intentForStickers(
            context: Context,
            stickers: ArrayList<out Parcelable>
        ): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.action = "com.garviria.renrenex.action.compose"
            intent.putParcelableArrayListExtra("result_stickers", stickers)
            intent.putExtra(
                "extra_start_from",
                EditorFlow.STICKER_STORE.label
            )
            return intent
        }

        fun intentForEcho(
            context: Context,
            echoedId: String,
            startFrom: String,
            collageStructPath: String
        ): Intent {
            return Intent(context, DrasaLorActivity::class.java).apply {
                action = "com.garviria.renrenex.action.echo"
                putExtra("serialized_collage", collageStructPath)
                putExtra("extra_start_from", startFrom)
                putExtra("extra_echo_id", echoedId)
            }
        }

        /**
         * The params are written after extra_start_from, so a params key named "extra_start_from"
         * overwrites the from value.
         */
        fun intentFromParams(context: Context, from: String, params: Map<String, String>): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.action = "com.garviria.renrenex.action.compose"
            intent.putExtra("extra_start_from", from)
            for ((key, value) in params) {
                intent.putExtra(key, value)
            }

            return intent
        }

        fun intentForReEdit(context: Context, collageId: Long, pageIndex: Int): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.putExtra("extra_collage_id", collageId)
            intent.putExtra("extra_re_edit_index_from_share_menu", pageIndex)
            // REORDER_TO_FRONT brings an existing editor to the front, where onNewIntent reads the
            // page index; no start-from extra is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.action = "com.garviria.renrenex.action.compose"
            return intent
        }

        fun intentForTemplate(
            context: Context,
            pathOfSerializedTemplateCollageProject: String,
            startFrom: String,
            toastToShow: String?
        ): Intent {
            val intent = Intent(context, DrasaLorActivity::class.java)
            intent.putExtra("serialized_template_collage_project", pathOfSerializedTemplateCollageProject)
            intent.putExtra("extra_start_from", startFrom)
            // A null toast text stores null, so showPendingToast finds no string and shows
            // nothing.
            intent.putExtra("extra_toast_to_show", toastToShow)
            return intent
        }
    }

    /**
     * Shows the launch toast after the load, then removes the extra so later calls on this intent
     * find nothing.
     */
    private fun showPendingToast() {
        val intent = intent ?: return
        intent.getStringExtra("extra_toast_to_show")?.let { text ->
            ActivityUtils.showMessage(this, text)
            getIntent()?.removeExtra("extra_toast_to_show")
        }
    }

    private fun resetManipulator() { editorFragment?.collageManipulator?.setHistory(emptyList(), emptyList()) }

    /**
     * A touch released on the root and a click on the canvas area both enter tertiary mode.
     */
    private fun onCanvasTouch() {
        collageHelper?.enterTertiaryMode()
    }

    private fun onCanvasClick() {
        collageHelper?.enterTertiaryMode()
    }

    private fun onOptionClick() {
        collageHelper?.enterPrimaryMode()
    }

    private fun onNextClick() {
        collageHelper?.enterSecondaryMode()
    }

    override fun needsStoragePermission(): Boolean {
        return true
    }

    /**
     * Pins the save panel between the header bottom and the root bottom, binds the three buttons
     * to this presenter, and fades the dim overlay to 0.3 alpha over 300 ms.
     */
    override fun showSaveFlow(presenter: CollageSaveController) {
        val cs = ConstraintSet()
        cs.clone(rootLayout)
        cs.connect(binding.saveOptionsPanel.id, ConstraintSet.TOP, binding.headerBar.id, ConstraintSet.BOTTOM)
        cs.connect(binding.saveOptionsPanel.id, ConstraintSet.BOTTOM, rootLayout.id, ConstraintSet.BOTTOM)
        cs.applyTo(rootLayout)

        binding.btnDiscard.setOnClickListener { onDiscardClick(presenter) }
        binding.btnSave.setOnClickListener { onSaveClick(presenter) }
        binding.btnCancel.setOnClickListener { onCancelClick(presenter) }

        runTransition(AutoTransition())

        binding.dimOverlay.visibility = View.VISIBLE
        ViewCompat.animate(binding.dimOverlay)
            .setDuration(300)
            .alpha(0.3f)
            .setListener(null)
            .start()
    }

    /**
     * Runs the presenter's discard, logs it, then hides the panel; onSaveClick follows the same
     * order.
     */
    private fun onDiscardClick(presenter: CollageSaveController) {
        presenter.discard()
        analytics.saveCollageEdits("Discard")
        hideDiscardOverlay()
    }

    /**
     * Linking the panel's top to the root's bottom and clearing its bottom link leaves it just
     * below the root. The overlay fades to 0 over 300 ms and becomes GONE whether the fade ends or
     * is cancelled.
     */
    private fun hideDiscardOverlay() {
        // Slide the save options panel below the screen
        val cs = ConstraintSet()
        cs.clone(rootLayout)
        cs.connect(binding.saveOptionsPanel.id, ConstraintSet.TOP, rootLayout.id, ConstraintSet.BOTTOM)
        cs.clear(binding.saveOptionsPanel.id, ConstraintSet.BOTTOM)

        cs.applyTo(rootLayout)

        runTransition(AutoTransition())

        ViewCompat.animate(binding.dimOverlay)
            .setDuration(300)
            .alpha(0f)
            .setListener(
                object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) {}
                    override fun onAnimationEnd(view: View) {
                        binding.dimOverlay.visibility = View.GONE
                        // Removes the listener so a later animation on the overlay does not
                        // inherit it.
                        view.animate().setListener(null)
                    }

                    override fun onAnimationCancel(view: View) {
                        binding.dimOverlay.visibility = View.GONE
                        view.animate().setListener(null)
                    }
                }
            )
            .start()

        // The buttons do nothing while the panel is hidden. showSaveFlow attaches them again
        // for the new presenter.
        binding.btnDiscard.setOnClickListener(null)
        binding.btnSave.setOnClickListener(null)
        binding.btnCancel.setOnClickListener(null)
    }

    private fun onSaveClick(presenter: CollageSaveController) {
        presenter.save()
        analytics.saveCollageEdits("Save")
        hideDiscardOverlay()
    }

    /**
     * Unlike discard and save, cancel leaves the panel and overlay as they are.
     */
    private fun onCancelClick(presenter: CollageSaveController) {
        presenter.cancel()
    }

    /**
     * Always hides the save panel; the back-to-canvas mode check runs only when the picker is not
     * showing.
     */
    override fun updateEditorState(presenter: CollageSaveController, isPickerShowing: Boolean) {
        hideDiscardOverlay()
        if (!isPickerShowing) layoutPicker?.isModeEnabled(DrasaLorMode.BACK_TO_CANVAS)
    }

    /** The collage is saved (editor's Done): its structure is the result, and the share menu opens on it. */
    override fun showCollage(collage: Collage) {
        // Sends the collage's structure through the navigator, then opens the share step from the
        // repository state.
        navigator.sendStructure(collage.structure)
        onThumbnailSaved(collage.thumb)
    }

    /**
     * Does nothing when no menu is shown; clearing the field afterwards makes a second call a
     * no-op.
     */
    override fun hideCollageMenu() {
        if (toolbarController == null) return
        toolbarController!!.dismiss()
        toolbarController = null
    }

    override fun showCollageMenu(presenter: CollageMenuPresenter) {
        // The menu opens at the collage view's current scale.
        val currentScale = collageView.viewScale.value!!
        toolbarController = CollageActionMenu(collageView, presenter, currentScale).apply { show() }
    }

    fun showMaxStickerToast() {
        // The limit shown comes from StickerLimits.Defaults at call time.
        val text = getString(R.string.alert_max_sticker_reached, StickerLimits.Defaults.maxCount())
        synchronized(toastLock) {
            toast?.cancel()
            toast = ActivityUtils.showShortToast(this, text)
        }
    }

    fun showTooManyLayersToast() {
        // The layer limit in the message is fixed at 50.
        val text = getString(R.string.too_many_layers, 50)
        synchronized(toastLock) {
            toast?.cancel()
            toast = ActivityUtils.showShortToast(this, text)
        }
    }

    /**
     * Stops the loading animation as well as hiding the overlay.
     */
    override fun hideCanvasOverlay() {
        binding.loadingOverlay.root.visibility = View.GONE
        binding.loadingOverlay.loadingView.stopAnimation()
    }

    /**
     * None hides the overlay. Dialog stops the animation and shows the dialog-style views; Magic
     * starts the loading view and hides them. Both of those make the overlay root visible.
     */
    override fun showCanvasOverlay(state: DrasaLorWidget.OverlayKind) {
        when (state) {
            DrasaLorWidget.OverlayKind.None -> hideCanvasOverlay()
            DrasaLorWidget.OverlayKind.Dialog -> binding.loadingOverlay.run {
                loadingView.stopAnimation()
                dialogLoadingViews.visibility = View.VISIBLE
                root.visibility = View.VISIBLE
            }
            DrasaLorWidget.OverlayKind.Magic -> binding.loadingOverlay.run {
                loadingView.show()
                dialogLoadingViews.visibility = View.GONE
                root.visibility = View.VISIBLE
            }
        }
    }

    override fun showDiscardFlow(presenter: CollageSaveController) {
        // Yes runs the presenter's save and No its cancel; the dialog is shown as a fragment under
        // the tag "confirm-closing-dialog".
        val dialog = IapDialog.newInstance(
            null,
            getString(R.string.discard_changes_alert_message),
            getString(android.R.string.yes),
            { dialogInterface: DialogInterface, i: Int -> presenter.save() },
            getString(android.R.string.no),
            { dialogInterface: DialogInterface, i: Int -> presenter.cancel() }
        )
        ScreenUtils.showDialogFragment(this, dialog, "confirm-closing-dialog")
    }

    /**
     * Keep emits Cancel and Save emits Confirm to the presenter's subject; dismissing the dialog
     * without a button, such as by pressing Back, emits nothing.
     */
    override fun showConfirm(presenter: ConfirmPresenter) {
        AlertDialog.Builder(this)
            .setMessage(resources.getString(R.string.save_changes_alert_message))
            .setNegativeButton(resources.getString(R.string.keep)) { dialogInterface: DialogInterface, i: Int -> presenter.subject.onSuccess(ConfirmChoice.Cancel) }
            .setPositiveButton(resources.getString(R.string.save)) { dialogInterface: DialogInterface, i: Int -> presenter.subject.onSuccess(ConfirmChoice.Confirm) }
            .show()
    }
}
