/*
 * Backs a model's output with a [1][imageWidth][imageHeight] int label grid and its input with a
 * direct buffer of three bytes per pixel.
 */
package segmentation

import java.nio.ByteBuffer

/**
 * 目前（接 human segmentation）真正需要用到的 shape 只有 [Array<Array>]
 * 決定先將程式碼寫在這裡，等到有更多 shape 需要支援時再將介面盡量泛化。
 */
class IntArrayShapeAdapter(private val imageModelConfig: ImageModelConfig) : ShapeAdapter<IntArray> {

    private val buffer = Array(1) {
        Array(imageModelConfig.imageWidth) {
            IntArray(imageModelConfig.imageHeight)
        }
    }

    /**
     * Allocated on first use: 513 × 513 × 3 = 789,507 bytes for a 513-square config.
     */
    private val byteBuffer = lazy {
        ByteBuffer.allocateDirect(1 * imageModelConfig.imageWidth * imageModelConfig.imageHeight * 3)
    }

    override fun getValueAt(vararg indexOfLabel: Int) = buffer[0][indexOfLabel[0]][indexOfLabel[1]]

    override fun putByte(value: Int) {
        getByteBuffer().put(value.toByte())
    }

    override fun getBuffer() = buffer

    override fun getByteBuffer(): ByteBuffer = byteBuffer.value

    companion object

}
