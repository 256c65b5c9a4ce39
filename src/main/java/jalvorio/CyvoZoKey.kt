package jalvorio

import android.graphics.Bitmap

import com.garviria.util.android.ext.pixelHash

internal class CyvoZoKey(val imageBitmap: Bitmap, val maskBitmap: Bitmap) {
    /**
     * Computed once here, so later changes to either bitmap's pixels do not change this key.
     */
    private val hash = imageBitmap.pixelHash() * 31 + maskBitmap.pixelHash()

    // Equality is based only on the combined pixel hash of both bitmaps
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CyvoZoKey) return false
        return hash == other.hash
    }

    override fun hashCode(): Int = hash
}
