/*
 * Stores a width-by-height shape as one bit per pixel, packed row by row into 32-bit Ints, and
 * counts how many set calls actually turned a bit on.
 */
package app.cyvozo

/**
 * A bit-packed representation of object shape.
 */
open class IslandMask protected constructor(
    val width: Int,
    val height: Int,
    private val mask: IntArray
) {
    /**
     * Rounds up to whole words: 10 by 4 is 40 bits, so (40 + 31) / 32 gives 2 Ints.
     */
    constructor(width: Int, height: Int) : this(width, height, IntArray((width * height + 31) / 32))

    // Number of bits that were changed from unset to set
    private var changeCount = 0

    fun toBooleanArray(): BooleanArray {
        val arr = BooleanArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                arr[y * width + x] = getBit(x, y)
            }
        }
        return arr
    }

    fun getBit(x: Int, y: Int): Boolean {
        val idx = y * width + x
        val word = idx / 32
        val bit = 1 shl (idx % 32)

        return mask[word] and bit != 0
    }

    fun setBit(x: Int, y: Int) {
        val idx = y * width + x
        val word = idx / 32
        val bit = 1 shl (idx % 32)

        val prevWord = mask[word]
        mask[word] = mask[word] or bit

        // Setting a bit that is already set leaves the word equal, so it is not counted.
        if (prevWord != mask[word]) changeCount++
    }
}
