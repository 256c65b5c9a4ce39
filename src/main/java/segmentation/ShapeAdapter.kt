/*
 * Contract linking a model runner to its input byte buffer and output label grid.
 */
package segmentation

import java.nio.ByteBuffer

interface ShapeAdapter<OUT> {

    fun getBuffer(): Array<Array<OUT>>

    fun getValueAt(vararg indexOfLabel: Int): Int

    fun putByte(value: Int)

    fun getByteBuffer(): ByteBuffer

}
