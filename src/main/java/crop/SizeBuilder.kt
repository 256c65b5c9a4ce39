/*
 * Holds mutable width and height, both zero by default, and builds a CBSize.
 */
package crop

import com.garviria.common.CBSize

class SizeBuilder(
    var width: Int = 0,
    var height: Int = 0
) {
    fun build() = CBSize(width, height)
}
