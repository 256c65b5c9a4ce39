package app.video

import java.nio.Buffer
import java.nio.FloatBuffer

/**
 *  write the floats to buffer
 */
fun FloatBuffer.writeFloats(floatArr: FloatArray) {
    (this as Buffer).rewind()
    // Writing starts at position 0; the buffer must have room for every float.
    floatArr.forEach { put(it) }
    (this as Buffer).rewind()
}
