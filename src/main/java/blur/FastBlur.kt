/*
 * Blurs a bitmap's red, green and blue with a stack blur. A horizontal pass writes blurred
 * channels into separate arrays, and a vertical pass over those arrays packs the result back into
 * the pixels with their alpha kept. Each pass slides a ring of 2*radius+1 samples with running
 * sums, so the work per pixel does not grow with the radius. Pixels past an edge repeat the edge
 * pixel.
 */
package blur

import android.graphics.Bitmap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Stack blur on the CPU: a box-like blur whose weights fall off linearly from the centre, run
 * once over the rows and once over the columns.
 */
object FastBlur {

    /**
     * Blurs [sentBitmap] with [radius] pixels. With [canReuseInBitmap] the input's pixels are
     * overwritten (it must be mutable); otherwise a copy is blurred. A radius below 1 returns null.
     */
    @JvmStatic
    fun blur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        // A bitmap with no config is copied as ARGB_8888.
        val bitmap = if (canReuseInBitmap) sentBitmap
        else sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)

        if (radius < 1) return null

        val w = bitmap.width
        val h = bitmap.height
        val pix = IntArray(w * h)
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)

        val wm = w - 1
        val hm = h - 1
        val wh = w * h
        // The window width: radius 3 gives 7 samples, three on each side of the centre.
        val div = radius + radius + 1

        val r = IntArray(wh)
        val g = IntArray(wh)
        val b = IntArray(wh)
        val vmin = IntArray(max(w, h))

        // The total window weight ((div+1)/2)^2; for radius 3 the weights run 1,2,3,4,3,2,1 and
        // add up to 16.
        var divsum = (div + 1) shr 1
        divsum *= divsum
        // A lookup divide: sums reach at most 255*divsum, and dv[sum] is sum/divsum.
        val dv = IntArray(256 * divsum) { it / divsum }

        // Holds the window's samples so the one leaving can be subtracted from the sums.
        val stack = Array(div) { IntArray(3) }
        val r1 = radius + 1

        var yi = 0
        var yw = 0
        for (y in 0 until h) {
            var rinsum = 0; var ginsum = 0; var binsum = 0
            var routsum = 0; var goutsum = 0; var boutsum = 0
            var rsum = 0; var gsum = 0; var bsum = 0
            // Seeds the window for the row's first pixel; indices past either edge clamp, so the
            // edge pixel counts several times.
            for (i in -radius..radius) {
                val p = pix[yi + min(wm, max(i, 0))]
                val sir = stack[i + radius]
                sir[0] = (p and 0xff0000) shr 16
                sir[1] = (p and 0x00ff00) shr 8
                sir[2] = p and 0x0000ff
                val rbs = r1 - abs(i)
                rsum += sir[0] * rbs
                gsum += sir[1] * rbs
                bsum += sir[2] * rbs
                if (i > 0) {
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                } else {
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                }
            }
            var stackpointer = radius
            for (x in 0 until w) {
                r[yi] = dv[rsum]
                g[yi] = dv[gsum]
                b[yi] = dv[bsum]

                // Moving one pixel lowers every left-half weight by one: subtract outsum, swap the
                // oldest sample for the one entering at radius+1, then add insum.
                rsum -= routsum; gsum -= goutsum; bsum -= boutsum

                val stackstart = stackpointer - radius + div
                var sir = stack[stackstart % div]
                routsum -= sir[0]; goutsum -= sir[1]; boutsum -= sir[2]

                // The entering column depends only on x, so it is computed on the first row and
                // reused.
                if (y == 0) vmin[x] = min(x + radius + 1, wm)
                val p = pix[yw + vmin[x]]
                sir[0] = (p and 0xff0000) shr 16
                sir[1] = (p and 0x00ff00) shr 8
                sir[2] = p and 0x0000ff

                rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                rsum += rinsum; gsum += ginsum; bsum += binsum

                // The sample now at the centre moves from the incoming sum to the outgoing one.
                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer % div]

                routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                rinsum -= sir[0]; ginsum -= sir[1]; binsum -= sir[2]

                yi++
            }
            yw += w
        }

        for (x in 0 until w) {
            var rinsum = 0; var ginsum = 0; var binsum = 0
            var routsum = 0; var goutsum = 0; var boutsum = 0
            var rsum = 0; var gsum = 0; var bsum = 0
            // Starts radius rows above the top; max clamps those to row 0, and yp stops growing at
            // the last row so rows past the bottom repeat it.
            var yp = -radius * w
            for (i in -radius..radius) {
                yi = max(0, yp) + x
                val sir = stack[i + radius]
                sir[0] = r[yi]; sir[1] = g[yi]; sir[2] = b[yi]
                val rbs = r1 - abs(i)
                rsum += r[yi] * rbs
                gsum += g[yi] * rbs
                bsum += b[yi] * rbs
                if (i > 0) {
                    rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                } else {
                    routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                }
                if (i < hm) yp += w
            }
            yi = x
            var stackpointer = radius
            for (y in 0 until h) {
                // Keeps the source alpha.
                pix[yi] = (pix[yi] and -0x1000000) or (dv[rsum] shl 16) or (dv[gsum] shl 8) or dv[bsum]

                rsum -= routsum; gsum -= goutsum; bsum -= boutsum

                val stackstart = stackpointer - radius + div
                var sir = stack[stackstart % div]
                routsum -= sir[0]; goutsum -= sir[1]; boutsum -= sir[2]

                // vmin now holds clamped row offsets (row times w), computed in the first column
                // and reused for the others.
                if (x == 0) vmin[y] = min(y + r1, hm) * w
                val p = x + vmin[y]
                sir[0] = r[p]; sir[1] = g[p]; sir[2] = b[p]

                rinsum += sir[0]; ginsum += sir[1]; binsum += sir[2]
                rsum += rinsum; gsum += ginsum; bsum += binsum

                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer]

                routsum += sir[0]; goutsum += sir[1]; boutsum += sir[2]
                rinsum -= sir[0]; ginsum -= sir[1]; binsum -= sir[2]

                yi += w
            }
        }

        // The bitmap is untouched until here; both passes work only on the arrays.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h)
        return bitmap
    }
}
