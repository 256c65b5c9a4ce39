/*
 * Runs the sketch editor screen. onCreate reads the sketch and the background path from the
 * launching intent and builds a DoodleEditorPresenter. It then sends every input (swatch picks,
 * the brush-size seek bar, canvas gestures, undo, redo, clear, done) through a presenter
 * transformer into one CompositeDisposable, which onDestroy disposes; back is sent the same way.
 * The presenter answers through the BrushPanelView methods, which update the buttons, swatch list,
 * seek bar and progress view, and setBrushPreview ends the screen with RESULT_OK. Callers launch
 * it with createIntent and read the result under the public EXTRA_ keys.
 */
package com.garviria.renrenex.doodle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brush.BrushPanelView
import app.brush.Shape
import app.brush.ui.BrushPositionObservable
import app.brush.ui.ColorSwatchAdapter
import app.reactive.SeekBarProgressObservable
import com.garviria.renrenex.doodle.controller.DoodleEditorPresenter
import com.garviria.renrenex.doodle.data.DoodleColorLoader
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.renrenex.doodle.view.BrushSizeSeekBar
import com.garviria.renrenex.doodle.view.SketchView
import com.garviria.util.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import logging.EventLogger
import java.io.File
import java.io.FileInputStream

/**
 * The sketch editor: draws strokes with the chosen brush over the collage captured without the
 * sketch (DoodleEditorPresenter), and hands the sketch back as a parcel file with the brush colour
 * and size.
 */
class SketchEditorActivity : AppCompatActivity(), BrushPanelView {

    /**
     * Holds the subscriptions from onCreate, doOnLayout and onBackPressed. Disposing it runs the
     * click observables' cancel actions, which remove their click listeners.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set in onCreate before any subscription, which onBackPressed and the BrushPanelView
     * callbacks rely on.
     */
    private lateinit var presenter: DoodleEditorPresenter
    /**
     * Both an input, through BrushPositionObservable, and an output filled by setBrushes.
     */
    private lateinit var swatches: ColorSwatchAdapter
    /**
     * Both an input, through SeekBarProgressObservable, and an output: setBrushSize moves its
     * progress and the two colour callbacks tint it.
     */
    private lateinit var brushSize: BrushSizeSeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sketch_editor)
        // The !! makes a launch without EXTRA_SKETCH fail here with a NullPointerException;
        // createIntent always puts it.
        val sketch = intent.getParcelableExtra(EXTRA_SKETCH, SketchModel::class.java)!!
        val sketchView = findViewById<SketchView>(R.id.sketch_view)
        brushSize = findViewById(R.id.sketch_brush_size)
        // The two sizes are 4 dp and 2 dp converted to pixels; at a density of 2.5 they come to 10
        // and 5 pixels.
        swatches = ColorSwatchAdapter(this, 4 * resources.displayMetrics.density, 2 * resources.displayMetrics.density)
        findViewById<RecyclerView>(R.id.sketch_swatches).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = swatches
        }
        // The brush diameters go in as pixels from the dimension resources, and the presenter gets
        // both the computation and the main-thread scheduler.
        presenter = DoodleEditorPresenter(
            sketch, this, sketchView,
            MIN_SEGMENT_LENGTH, MIN_SEGMENT_INTERVAL,
            resources.getDimension(R.dimen.brush_min_diameter), resources.getDimension(R.dimen.brush_max_diameter),
            cacheDir, DoodleColorLoader(resources),
            Schedulers.computation(), AndroidSchedulers.mainThread(),
            ServiceLocator.get(EventLogger::class.java)
        )
        // Each stream is composed with the presenter transformer for it and subscribed with no
        // callbacks, so the work happens inside the transformers. Any error reaching subscribe
        // goes to RxJava's global error handler. The background file is opened inside
        // fromCallable, so a missing path or unreadable file becomes an error in that stream
        // rather than a throw from onCreate. Undo goes through getStrokeLoadTransformer, and clear
        // maps each click to true first.
        disposables.addAll(
            BrushPositionObservable(swatches).compose(presenter.getSizeSelectionTransformer()).subscribe(),
            SeekBarProgressObservable(brushSize).compose(presenter.getSizeChangeTransformer()).subscribe(),
            sketchView.observeGestures().compose(presenter.getCanvasEventTransformer()).subscribe(),
            presenter.loadStrokes().subscribe(),
            Observable.fromCallable { FileInputStream(intent.getStringExtra(EXTRA_BACKGROUND_PATH)) }
                .compose(presenter.getBackgroundTransformer()).subscribe(),
            clicks(R.id.btn_sketch_undo).compose(presenter.getStrokeLoadTransformer()).subscribe(),
            clicks(R.id.btn_sketch_redo).compose(presenter.getRedoTransformer()).subscribe(),
            clicks(R.id.btn_sketch_clear).map { true }.compose(presenter.getClearTransformer()).subscribe(),
            clicks(R.id.btn_sketch_done).compose(presenter.getFinishTransformer()).subscribe()
        )
        // The brush width is a share of the canvas's width on screen, known once it is laid out.
        sketchView.doOnLayout {
            // Missing extras default to colour 0 and size 0. The Float size is truncated, so 12.7
            // becomes 12.
            disposables.add(
                presenter.loadBrushOptions(intent.getIntExtra(EXTRA_BRUSH_COLOR, 0), intent.getFloatExtra(EXTRA_BRUSH_SIZE, 0f).toInt()).subscribe()
            )
        }
    }

    /**
     * Emits Unit per click. Setting a listener replaces any earlier one on that view, so each id
     * should have one subscriber, and disposal clears the listener.
     */
    private fun clicks(id: Int): Observable<Any> = Observable.create { emitter ->
        val view = findViewById<View>(id)
        view.setOnClickListener { emitter.onNext(Unit) }
        emitter.setCancellable { view.setOnClickListener(null) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Super is not called, so back does not itself finish the activity; the one event goes to
        // the presenter's cancel transformer.
        disposables.add(Observable.just<Any>(Unit).compose(presenter.getCancelTransformer()).subscribe())
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops the presenter's streams and removes the click
        // listeners while the views still exist.
        disposables.dispose()
        super.onDestroy()
    }

    override fun setBrushes(brushes: List<Shape>, defaultSelection: Int) {
        // The whole list is replaced and redrawn, then defaultSelection, an index into brushes, is
        // selected.
        swatches.setItems(brushes)
        swatches.notifyDataSetChanged()
        swatches.selectItem(defaultSelection)
    }

    /** The exported sketch: the result of the screen. */
    override fun setBrushPreview(filePath: String, brushColor: Int, strokeWidth: Int) {
        // The brush size goes back as an Int, while createIntent takes it as a Float.
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(EXTRA_SKETCH_PATH, filePath)
                .putExtra(EXTRA_BRUSH_COLOR, brushColor)
                .putExtra(EXTRA_BRUSH_SIZE, strokeWidth)
        )
        finish()
    }

    override fun setBackgroundColor(color: Int) = brushSize.setBrushColor(color)

    override fun setColor(color: Int) = brushSize.showBrushColor(color)

    /** While a stroke is drawn the tools step aside. */
    override fun setUndoEnabled(enabled: Boolean) {
        findViewById<View>(R.id.sketch_tools).visibility = if (enabled) View.INVISIBLE else View.VISIBLE
    }

    override fun setBrushSize(brushSize: Int) {
        this.brushSize.progress = brushSize
    }

    /** Undo: shown, and enabled when there is a step to undo. */
    override fun setSizeSliderState(showed: Boolean, enabled: Boolean) = setButtonState(R.id.btn_sketch_undo, showed, enabled)

    /** Redo: shown, and enabled when there is a step to redo. */
    override fun setColorPickerState(showed: Boolean, enabled: Boolean) = setButtonState(R.id.btn_sketch_redo, showed, enabled)

    /**
     * INVISIBLE rather than GONE, so a hidden button keeps its place in the layout.
     */
    private fun setButtonState(id: Int, showed: Boolean, enabled: Boolean) {
        findViewById<View>(id).apply {
            visibility = if (showed) View.VISIBLE else View.INVISIBLE
            isEnabled = enabled
        }
    }

    /** Clear is offered once there is something drawn. */
    override fun setColorPickerVisible(showed: Boolean) {
        findViewById<View>(R.id.btn_sketch_clear).visibility = if (showed) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Both presenter calls drive the clear button, so whichever comes last decides its visibility.
     */
    override fun setSizeSliderVisible(showed: Boolean) = setColorPickerVisible(showed)

    override fun showMessage(message: String) {
        // The message text is not displayed; only the progress view is revealed, and reset or
        // hideLoading hides it again.
        findViewById<View>(R.id.sketch_progress).visibility = View.VISIBLE
    }

    override fun showError(error: Throwable?) {
        Toast.makeText(this, error?.message, Toast.LENGTH_SHORT).show()
    }

    override fun close() = finish()

    override fun hideLoading() = reset()

    override fun reset() {
        // GONE, so the hidden progress view takes no layout space.
        findViewById<View>(R.id.sketch_progress).visibility = View.GONE
    }

    companion object {
        /**
         * The private keys are read only by this class. EXTRA_BRUSH_COLOR and EXTRA_BRUSH_SIZE
         * serve both the launch intent and the result.
         */
        private const val EXTRA_SKETCH = "extra_sketch"
        private const val EXTRA_BACKGROUND_PATH = "extra_background_path"
        const val EXTRA_SKETCH_PATH = "extra_sketch_path"
        const val EXTRA_BRUSH_COLOR = "extra_brush_color"
        const val EXTRA_BRUSH_SIZE = "extra_brush_size"
        /**
         * Handed unchanged to DoodleEditorPresenter, which decides their units.
         */
        private const val MIN_SEGMENT_LENGTH = 2f
        private const val MIN_SEGMENT_INTERVAL = 0L

        /**
         * The background travels as a path string and is reopened in onCreate; brushSize is read
         * back there with getFloatExtra.
         */
        fun createIntent(context: Context, sketch: SketchModel, brushColor: Int, brushSize: Float, backgroundFile: File): Intent =
            Intent(context, SketchEditorActivity::class.java)
                .putExtra(EXTRA_SKETCH, sketch)
                .putExtra(EXTRA_BRUSH_COLOR, brushColor)
                .putExtra(EXTRA_BRUSH_SIZE, brushSize)
                .putExtra(EXTRA_BACKGROUND_PATH, backgroundFile.path)
    }
}
