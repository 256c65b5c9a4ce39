/*
 * Memory-maps a whole file read-only; the mapping stays valid after the stream and its channel
 * close.
 */
package segmentation

import java.io.File
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

fun mapFile(file: File): MappedByteBuffer {
    return FileInputStream(file).use { stream ->
        stream.channel.run {
            map(FileChannel.MapMode.READ_ONLY, 0, size())
        }
    }
}
