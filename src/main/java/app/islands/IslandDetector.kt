/*
 * Finds 4-connected regions of non-transparent pixels and returns one IslandShape mask per region.
 * findIslands builds a fresh IslandScanner per call. findAll walks pixels row by row and
 * flood-fills each new foreground pixel breadth-first through scanIsland, which writes the island
 * id into the shared labels array and tracks a bounding box. It then copies each island's labelled
 * pixels into a mask cropped to that box.
 */
package app.islands

import android.graphics.Bitmap
import android.graphics.Point
import com.garviria.util.android.ext.toPixelArray
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min
import app.cyvozo.IslandShape

/**
 * Finds connected islands of non-transparent pixels in a bitmap
 */
class IslandDetector : IslandFinder {
    override fun findIslands(bitmap: Bitmap): List<IslandShape> {
        return IslandScanner(bitmap).findAll()
    }

    /**
     * Helper class to find islands on bitmap
     */
    private class IslandScanner(bitmap: Bitmap) {
        /**
         * Row-major copy: the pixel at (x, y) sits at index y * width + x, the indexing every
         * helper uses.
         */
        private val pixels: IntArray = bitmap.toPixelArray()
        private val width: Int = bitmap.width
        private val height: Int = bitmap.height

        // -1 means unvisited
        // 0 means queued or background
        // >0 is the id of the island the pixel belongs to
        private val labels: IntArray = IntArray(width * height) { -1 }

        companion object

        private fun isForeground(x: Int, y: Int): Boolean {
            // Masking off the low 24 bits leaves only the top byte, the alpha channel in Android's
            // packed ARGB, so any nonzero alpha counts as foreground.
            return (pixels[y * width + x] and 0xFFFFFF.inv()) != 0
        }

        private fun isUnvisited(x: Int, y: Int): Boolean {
            return labels[y * width + x] == -1
        }

        private fun setLabel(x: Int, y: Int, status: Int) {
            labels[y * width + x] = status
        }

        private fun enqueueIfUnvisited(queue: LinkedList<Point>, x: Int, y: Int) {
            if (x in 0..<width && y in 0..<height && isUnvisited(x, y)) {
                // Labelling at enqueue time rather than at dequeue keeps a pixel from entering the
                // queue twice when several neighbours reach it.
                setLabel(x, y, 0)
                queue.add(Point(x, y))
            }
        }

        private data class IslandInfo(val id: Int, val left: Int, val top: Int, val right: Int, val bottom: Int)

        private fun scanIsland(islandId: Int, startX: Int, startY: Int): IslandInfo {
            val queue = LinkedList<Point>()
            var left: Int
            var top: Int
            var right: Int
            var bottom: Int

            enqueueIfUnvisited(queue, startX, startY)
            left = startX
            /**
             * top never changes: findAll scans row-major, so any island pixel above the start
             * would already have been found and would have flood-filled this one.
             */
            top = startY
            right = startX
            bottom = startY

            while (queue.isNotEmpty()) {
                val point = queue.poll()!!
                val x = point.x
                val y = point.y

                // Queued background pixels keep label 0, so they are neither expanded nor picked
                // up again by findAll.
                if (!isForeground(x, y))
                 continue
                setLabel(x, y, islandId)

                left = min(left, x)
                right = max(right, x)
                bottom = max(bottom, y)

                enqueueIfUnvisited(queue, x - 1, y)
                enqueueIfUnvisited(queue, x + 1, y)
                enqueueIfUnvisited(queue, x, y - 1)
                enqueueIfUnvisited(queue, x, y + 1)
            }

            return IslandInfo(islandId, left, top, right, bottom)
        }

        fun findAll(): List<IslandShape> {
            var nextIslandId = 1
            val islandBounds = arrayListOf<IslandInfo>()

            for (y in 0..<height) {
                for (x in 0..<width) {
                    if (isUnvisited(x, y) && isForeground(x, y)) {
                        islandBounds.add(scanIsland(nextIslandId, x, y))
                        ++nextIslandId
                    }
                }
            }

            val results = ArrayList<IslandShape>(islandBounds.size)

            for (islandInfo in islandBounds) {
                // Bounds are inclusive, so left 2 and right 5 give a mask 4 pixels wide.
                val shape = IslandShape(
                    islandInfo.right - islandInfo.left + 1,
                    islandInfo.bottom - islandInfo.top + 1,
                    islandInfo.left,
                    islandInfo.top,
                    width,
                    height,
                )
                for (y in islandInfo.top..islandInfo.bottom) {
                    for (x in islandInfo.left..islandInfo.right) {
                        // Only this island's id is copied, so pixels of another island that fall
                        // inside the same bounding box stay unset.
                        if (labels[y * width + x] == islandInfo.id)
                            shape.setBit(x - islandInfo.left, y - islandInfo.top)
                    }
                }
                results.add(shape)
            }

            return results
        }
    }
}
