/*
 * Tracks a drag range: the first select call fixes fromIndex, and later calls move only toIndex.
 * For example, select(2,3) then select(5,7) gives (2,7).
 */
package app.slideshow

class RangeSelection {
    private var fromIndex = -1
    private var toIndex = -1

    fun getRange(): Pair<Int, Int> {
        return fromIndex to toIndex
    }

    fun isChanged(): Boolean {
        return fromIndex != toIndex
    }
    fun select(fromIndex: Int, toIndex: Int) {
        if (this.fromIndex == -1 && this.toIndex == -1) {
            this.fromIndex = fromIndex
            this.toIndex = toIndex
        } else {
            this.toIndex = toIndex
        }
    }
}
