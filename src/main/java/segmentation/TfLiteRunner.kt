/*
 * Wraps a TensorFlow Lite interpreter for one image model. Calls go in this order: loadBitmap
 * writes the bitmap's RGB bytes into the adapter's byte buffer, run fills the adapter's output
 * grid, getLabelAt reads the labels, and close releases everything. The model file is
 * memory-mapped and the interpreter is built on first use.
 */
package segmentation

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate

/**
 * Image model:
 * input: RGB, 8-bit
 * 每個 pixel 裡面的每個通道 red、green 以及 blue 各自用一個 byte ( 8-bit ) 表示。
 * output: mask 可能不只一個，每個 mask 的 width、height 作為兩個 index
 */
class TfLiteRunner<OUT>(
    private val context: Context,
    val imageModelConfig: ImageModelConfig,
    private val shapeAdapter: ShapeAdapter<OUT>
) {

    private val modelBuffer = lazy {
        mapFile(imageModelConfig.file)
    }

    private var gpuDelegate: GpuDelegate? = null

    /**
     * The GPU delegate is created at construction, not lazily, and kept so that close can release
     * it.
     */
    private val options = Interpreter.Options().apply {
        if (imageModelConfig.withGPU) {
            addDelegate(GpuDelegate().also { gpuDelegate = it })
        }
    }

    private val interpreter = lazy {
        Interpreter(modelBuffer.value, options)
    }

    // ARGB pixels of the input bitmap
    private val buffer = IntArray(imageModelConfig.imageWidth * imageModelConfig.imageHeight)

    private val outputs = shapeAdapter.getBuffer()

    init {
        // Sets native byte order before any bytes are written to the input buffer.
        shapeAdapter.getByteBuffer().order(ByteOrder.nativeOrder())
    }

    companion object {

        fun create(context: Context, file: File): TfLiteRunner<*> {
            val config = ImageModelConfig(file, 513, 513, true)
            val shapeAdapter = IntArrayShapeAdapter(config)
            return TfLiteRunner(
                context,
                config, shapeAdapter
            )
        }

    }

    private fun writePixel(pixelValue: Int) {
        // Drops alpha and writes red, green, blue: 0xFF336699 gives 0x33, 0x66, 0x99.
        shapeAdapter.putByte((pixelValue shr 16) and 0xFF)
        shapeAdapter.putByte((pixelValue shr 8) and 0xFF)
        shapeAdapter.putByte(pixelValue and 0xFF)
    }

    private fun getInterpreter() = interpreter.value

    fun close() {
        // Only an interpreter that was already built is closed; nulling the delegate keeps a
        // second close from repeating it.
        if (interpreter.isInitialized()) getInterpreter().close()
        gpuDelegate?.close()
        gpuDelegate = null
    }

    fun getLabelAt(vararg indexOfLabel: Int) = shapeAdapter.getValueAt(*indexOfLabel)

    fun run() = getInterpreter().run(shapeAdapter.getByteBuffer(), outputs)

    fun loadBitmap(bitmap: Bitmap) {
        // Rewinding lets every call refill the buffer from the start; the bitmap must have exactly
        // the configured size and is read row by row.
        shapeAdapter.getByteBuffer().rewind()
        bitmap.getPixels(buffer, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        var pixel = 0
        for (i in 0 until imageModelConfig.imageWidth) {
            for (j in 0 until imageModelConfig.imageHeight) {
                val pixelValue = buffer[pixel]
                writePixel(pixelValue)
                pixel++
            }
        }
    }

}
