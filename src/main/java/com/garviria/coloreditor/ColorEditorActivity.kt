/*
 * Lets the user choose a color for a collage's text, text background or background, shows it live
 * on a rendered collage, and returns it as an activity result. The launch intent carries the
 * collage id, file path, scrap id, starting color and target. onCreate seeds currentColor, loads
 * and parses the collage file on an IO thread into a GlFilterBase, then wires the HSV seek bars,
 * eyedropper touch handling and buttons. HSV changes and eyedropper samples both go through
 * applyColor to the renderer and update colorPreview, whose color is what Done returns. When the
 * activity finishes, the collage file is deleted on an IO thread.
 */
package com.garviria.coloreditor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import ui.color.colorOf
import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.model.gson.CollageRoot
import com.garviria.renrenex.translator.ICollageJsonTranslator
import com.garviria.util.ScreenUtils
import com.garviria.util.android.ext.dpToPx
import com.garviria.util.rxutil.Opt
import com.garviria.util.rxutil.observeIoSingle
import com.garviria.util.rxutil.subscribeOnIoObserveOnMainThread
import app.util.tryOrNull
import databinding.ActivityColorEditorBinding
import app.extras.ActivityIntExtra
import app.extras.ActivityLongExtra
import app.extras.PreferencesProvider
import app.extras.SharedPreferenceProperty
import app.extras.StringExtraDelegate
import app.eyedropper.EyedropperTouchListener
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class ColorEditorActivity : AppCompatActivity(), PreferencesProvider {

    enum class EditorTarget {
        TextColor,
        TextBackground,
        Background
    }

    /**
     * Every intent gets the same four extras plus "arg_target", stored as the enum name and read
     * back by the target property; background edits pass an empty scrap id because
     * updateBackgroundColor takes none.
     */
    companion object Launcher {
        private fun buildIntent(context: Context, collageId: Long, filePath: String, scrapId: String, inputColor: Int): Intent {
            return Intent(context, ColorEditorActivity::class.java).apply {
                putExtra("arg_collage_id", collageId)
                putExtra("arg_collage_file_path", filePath)
                putExtra("arg_scrap_id", scrapId)
                putExtra("arg_input_color", inputColor)
            }
        }

        fun createTextColorIntent(context: Context, collageId: Long, filePath: String, scrapId: String, inputColor: Int): Intent {
            return buildIntent(context, collageId, filePath, scrapId, inputColor).apply {
                putExtra("arg_target", EditorTarget.TextColor.toString())
            }
        }

        fun createTextBackgroundIntent(context: Context, collageId: Long, filePath: String, scrapId: String, inputColor: Int): Intent {
            return buildIntent(context, collageId, filePath, scrapId, inputColor).apply {
                putExtra("arg_target", EditorTarget.TextBackground.toString())
            }
        }

        fun createBackgroundIntent(context: Context, collageId: Long, filePath: String, inputColor: Int): Intent {
            return buildIntent(context, collageId, filePath, "", inputColor).apply {
                putExtra("arg_target", EditorTarget.Background.toString())
            }
        }
    }

    /**
     * Backed by the "ColorEditor" preferences exposed through the preferences property below;
     * setupSelectionState writes false on every create.
     */
    private var shouldAlterColor: Boolean by SharedPreferenceProperty("shouldAlterColor", true)
    private lateinit var binding: ActivityColorEditorBinding
    private val collageId: Long by ActivityLongExtra("arg_collage_id", -1L)
    private val filePath: String by StringExtraDelegate("arg_collage_file_path", "")
    /**
     * A missing target extra falls back to TextColor, while a string that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    private val target: EditorTarget by lazy {
        Opt(intent.extras?.getString("arg_target"))
            .fold({ EditorTarget.valueOf(it) }, { EditorTarget.TextColor })
    }
    private val scrapId: String by StringExtraDelegate("arg_scrap_id", "")
    private val inputColor: Int by ActivityIntExtra("arg_input_color", Color.BLACK)
    private val iconSize: Int by lazy { 35.dpToPx() }
    /**
     * Screen width, used as the right-hand bound when positioning the eyedropper preview.
     */
    private val screenDimension: Float by lazy { ScreenUtils.getScreenWidth().toFloat() }


    private val eyedropperListener: EyedropperTouchListener by lazy { createEyedropperTouchListener() }
    /**
     * Stays null until loadCollage succeeds, so applyColor does nothing before then.
     */
    private var glFilterBase: GlFilterBase? = null
    private val translator: ICollageJsonTranslator = get()
    /**
     * Set once from the input color; later edits update colorPreview, not this field.
     */
    private var currentColor: Int = Color.BLACK
    /**
     * Together with eyedropperUsed, this picks the analytics change type in onDone; it also limits
     * applyDefaultHsv to the first HSV change.
     */
    private var hsvChanged = false
    private var eyedropperUsed = false
    private val defaultColor: Int by lazy { getColor(R.color.icon_dark) }
    private val analytics: AnalyticsEvents by inject()
    private val disposables = CompositeDisposable()
    private val touchDisposables = CompositeDisposable()

    /**
     * Called by the seek bars. It hides any active eyedropper through suppress and sets hsvChanged
     * only after applyDefaultHsv has run, so the default reference is applied at most once.
     */
    private val colorListener = object : HsvSeekBars.ColorListener {
        override fun onColorChanged(color: Int) {
            binding.iconView.drawable.setTint(color.colorOf().contrastColor(Color.WHITE, defaultColor))
            binding.colorPreview.color = color
            applyColor(color)
            applyDefaultHsv(color)
            hsvChanged = true
            eyedropperListener.suppress()
        }
    }

    /**
     * Called for each eyedropper sample; the seek bars are left alone until the gesture is
     * released.
     */
    private fun updateViews(color: Int) {
        binding.eyeDropperPreview.setColor(color)
        binding.iconView.drawable.setTint(color.colorOf().contrastColor(Color.WHITE, defaultColor))
        binding.colorPreview.color = color
        applyColor(color)
    }

    private fun applyColor(color: Int) {
        glFilterBase?.let { renderer ->
            when (target) {
                EditorTarget.TextBackground -> renderer.updateTextBackgroundColor(scrapId, color)
                EditorTarget.TextColor -> renderer.updateTextColor(scrapId, color)
                EditorTarget.Background -> renderer.updateBackgroundColor(color)
            }
        }
    }

    /**
     * Pure black or white has zero saturation, so the seek bars would have nothing useful to move.
     * On the first change only, the reference keeps the hue and sets saturation 0.5 and value 1.0.
     * For example, BLACK gives HSV [0, 0, 0], which becomes [0, 0.5, 1.0].
     */
    private fun applyDefaultHsv(color: Int) {
        if (!hsvChanged && (color == Color.BLACK || color == Color.WHITE)) {
            FloatArray(3).apply {
                Color.colorToHSV(color, this)
                this[1] = 0.50f // saturation
                this[2] = 1.00f // value
                binding.hsvSeekbars.setReferenceHsv(this)
            }
        }
    }

    override val preferences: SharedPreferences
        get() = getSharedPreferences(
            "ColorEditor",
            Context.MODE_PRIVATE
        )

    /**
     * setupSelectionState must run before setupClickListeners, because loadCollage and
     * setupListeners both read currentColor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityColorEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupSelectionState()
        setupClickListeners()
        setupEyedropperTouch()
    }

    /**
     * The value inside the Single is ignored; the file is read from the filePath property. Reading
     * and parsing run on IO. Errors are swallowed, which leaves glFilterBase null and stops colors
     * from reaching the collage view.
     */
    private fun loadCollage() {
        Single.just(filePath)
            .map { File(filePath).readText() }
            .map { translator.parseCollageWithId(it, CollageRoot.STRUCT_DEFAULT_VERSION, collageId) }
            .subscribeOnIoObserveOnMainThread()
            .subscribe({ collage ->
                glFilterBase = GlFilterBase(binding.collageView, collage, this)
                // Any applyColor calls made before the renderer existed were no-ops, so the
                // current color is applied again here.
                applyColor(currentColor)
            }, { })
            .addTo(disposables)
    }

    /**
     * The active flag gates samples between touch-down and release or suppress. hasSample makes
     * sure a release commits only a color that was actually sampled during that gesture.
     */
    private fun createEyedropperTouchListener(): EyedropperTouchListener = object : EyedropperTouchListener(((resources.getDimension(R.dimen.eyedropper_preview_size) / 4).toInt())) {

        private var active = false
        private var sampledColor = 0
        private var hasSample = false
        override fun onTouchDown(point: PointF) {
            active = true
            hasSample = false
            eyedropperUsed = true
            positionPreview(point)
            binding.eyeDropperPreview.visibility = View.VISIBLE
            touchDisposables.clear()
        }

        override fun suppress() {
            super.suppress()
            active = false
            binding.eyeDropperPreview.visibility = View.INVISIBLE
        }

        override fun onPreviewSampled(point: PointF, bitmap: Bitmap) {
            if (!active) {
                return
            }
            // Takes the bitmap's center pixel; for a 100x100 bitmap that is pixel (50, 50).
            sampledColor = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
            hasSample = true
            positionPreview(point)
            updateViews(sampledColor)
            binding.eyeDropperPreview.setBitmap(bitmap)
        }

        // wasActive is captured before active is reset, so a gesture already ended by suppress
        // does not push its color into the seek bars.
        override fun onReleased() {
            val wasActive = active
            active = false
            binding.eyeDropperPreview.visibility = View.INVISIBLE
            if (wasActive && hasSample) {
                binding.hsvSeekbars.updateColor(sampledColor)
            }
        }
    }

    /**
     * Centers the preview horizontally over the touch point, keeping x between 0 and the screen
     * width, and places it above the finger by the icon size plus the preview height. For example,
     * a touch at x=20 with a 200px-wide preview gives 20-100=-80, which is clamped to 0.
     */
    private fun positionPreview(touchPoint: PointF) {
        val width = binding.eyeDropperPreview.width / 2f
        val x = min(screenDimension, max(0f, touchPoint.x - width))
        val y = touchPoint.y - (iconSize + binding.eyeDropperPreview.height)
        binding.eyeDropperPreview.apply {
            setX(x)
            setY(y)
        }
    }

    private fun setupSelectionState() {
        // Forces the color fully opaque; for example, 0x80FF0000 becomes 0xFFFF0000.
        currentColor = ColorUtils.setAlphaComponent(inputColor, 255)
        shouldAlterColor = false
    }

    private fun setupEyedropperTouch() {
        binding.touchArea.setOnTouchListener(eyedropperListener)
    }

    @SuppressLint("CheckResult")
    override fun onDestroy() {
        // Disposes the pending collage load so its callback cannot run against a destroyed
        // activity.
        disposables.clear()
        // The file is deleted only when the activity is really finishing, not when it is recreated
        // after a configuration change. The delete subscription is not kept in any disposable, so
        // it outlives the activity, and tryOrNull swallows any failure.
        if (isFinishing) {
            Single.just(filePath)
                .observeIoSingle()
                .subscribe { path -> tryOrNull { File(path).delete() } }
        }

        super.onDestroy()
    }

    private fun setupListeners() {
        // The seek bars are seeded before the listener is attached, so this call cannot reach
        // colorListener through that registration.
        binding.hsvSeekbars.updateColor(currentColor, false)
        binding.hsvSeekbars.setColorChangeListener(colorListener)
        binding.iconView.drawable.setTint(currentColor.colorOf().contrastColor(Color.WHITE, defaultColor))
        binding.colorPreview.color = currentColor
    }

    private fun setupClickListeners() {
        loadCollage()
        setupListeners()
        binding.colorPreview.setOnClickListener(::onEyedropperToggle)
        binding.confirmButton.setOnClickListener(::onDone)
        binding.cancelButton.setOnClickListener(::onCancel)
    }

    /**
     * If the preview is showing, the tap ends the eyedropper. Otherwise it cancels any pending
     * simulated touch and starts a new one.
     */
    private fun onEyedropperToggle(view: View) = if (binding.eyeDropperPreview.visibility == View.VISIBLE) {
        eyedropperListener.suppress()
    } else {
        touchDisposables.clear()
        simulateEyedropperTouch()
    }

    /**
     * Returns the preview's color, which both HSV edits and eyedropper samples keep up to date.
     */
    private fun onDone(view: View) {
        val intent = Intent().apply {
            putExtra("result_color", binding.colorPreview.color)
        }
        // Checked in order, so using both tools reports "both" before either single case.
        val changeType = when {
            hsvChanged && eyedropperUsed -> "both"
            hsvChanged -> "hsv"
            eyedropperUsed -> "eyedropper"
            else -> "none"
        }
        analytics.finishColorEditor(changeType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onCancel(view: View) {
        // Cancelling returns no color extra.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    // Replays a touch at the centre of the touch area so the eyedropper starts sampling.
    private fun simulateEyedropperTouch() {
        // The down event goes out right away on the subscribing thread. After a 10 ms delay, the
        // move at the same center point is sent on the main executor, because delay switches to a
        // background scheduler and touch events must be dispatched on the main thread.
        val downTime = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis() + 100
        val downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, (binding.touchArea.width / 2).toFloat(), (binding.touchArea.height / 2).toFloat(), 0)
        val moveEvent = MotionEvent.obtain(SystemClock.uptimeMillis() + 1000, SystemClock.uptimeMillis() + 1100, MotionEvent.ACTION_MOVE, (binding.touchArea.width / 2).toFloat(), (binding.touchArea.height / 2).toFloat(), 0)
        Single.just(0)
            .map { binding.touchArea.dispatchTouchEvent(downEvent) }
            .delay(10, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
            .map { binding.touchArea.dispatchTouchEvent(moveEvent) }
            .subscribe()
            .addTo(touchDisposables)
    }
}
