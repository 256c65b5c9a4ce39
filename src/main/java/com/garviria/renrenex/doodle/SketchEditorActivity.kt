package com.garviria.renrenex.doodle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garviria.renrenex.doodle.data.PenStroke
import com.garviria.renrenex.google_beta.R
import com.garviria.renrenex.doodle.data.PointPathTuple
import com.garviria.renrenex.doodle.data.SketchModel
import com.garviria.util.ParcelUtils
import java.io.File

/**
 * The sketch editor: draws pen strokes with the given brush over the collage captured without the
 * sketch, and hands the sketch back as a parcel file with the brush colour and size.
 */
class SketchEditorActivity : AppCompatActivity() {

    private lateinit var sketch: SketchModel
    private var brushColor = 0
    private var brushSize = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sketch = intent.getParcelableExtra(EXTRA_SKETCH, SketchModel::class.java)!!
        brushColor = intent.getIntExtra(EXTRA_BRUSH_COLOR, 0)
        brushSize = intent.getFloatExtra(EXTRA_BRUSH_SIZE, 0f)
        val background = ImageView(this).apply {
            setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_BACKGROUND_PATH)))
        }
        val done = Button(this).apply {
            id = R.id.btn_sketch_done
            setOnClickListener { finishWithSketch() }
        }
        setContentView(FrameLayout(this).apply {
            addView(background)
            addView(SketchCanvas(this@SketchEditorActivity))
            addView(done)
        })
    }

    private fun finishWithSketch() {
        val file = File(cacheDir, "sketch_${sketch.id}.parcel")
        file.writeBytes(ParcelUtils.marshall(sketch))
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(EXTRA_SKETCH_PATH, file.path)
                .putExtra(EXTRA_BRUSH_COLOR, brushColor)
                .putExtra(EXTRA_BRUSH_SIZE, brushSize.toInt())
        )
        finish()
    }

    /** Adds a pen stroke per touch; points are kept as fractions of the view, as the sketch stores them. */
    private inner class SketchCanvas(context: Context) : View(context) {

        private val paint = Paint().apply { style = Paint.Style.STROKE }
        private var points: PointPathTuple? = null

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x / width
            val y = event.y / height
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val stroke = PenStroke()
                    stroke.subPath(brushColor)
                    stroke.withScale(brushSize / width)
                    points = PointPathTuple(x, y).also { stroke.addPoint(it) }
                    sketch.addStroke(stroke)
                }
                MotionEvent.ACTION_MOVE -> points?.addPoint(x, y)
            }
            invalidate()
            return true
        }

        override fun onDraw(canvas: Canvas) {
            sketch.strokes.forEach { stroke ->
                paint.color = stroke.color
                paint.strokeWidth = stroke.width * width
                stroke.points.forEach { path ->
                    path.points.zipWithNext { a, b ->
                        canvas.drawLine(a.x * width, a.y * height, b.x * width, b.y * height, paint)
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_SKETCH = "extra_sketch"
        private const val EXTRA_BACKGROUND_PATH = "extra_background_path"
        const val EXTRA_SKETCH_PATH = "extra_sketch_path"
        const val EXTRA_BRUSH_COLOR = "extra_brush_color"
        const val EXTRA_BRUSH_SIZE = "extra_brush_size"

        fun createIntent(context: Context, sketch: SketchModel, brushColor: Int, brushSize: Float, backgroundFile: File): Intent =
            Intent(context, SketchEditorActivity::class.java)
                .putExtra(EXTRA_SKETCH, sketch)
                .putExtra(EXTRA_BRUSH_COLOR, brushColor)
                .putExtra(EXTRA_BRUSH_SIZE, brushSize)
                .putExtra(EXTRA_BACKGROUND_PATH, backgroundFile.path)
    }
}
