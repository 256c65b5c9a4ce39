/*
 * A cutout command holding a mask holder. Equality and hash code depend on that mask alone.
 */
package cutout.params

import com.garviria.renrenex.common.model.DataHolder

class AutoCut(val mask: DataHolder<*>) : CutoutCommand() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class here, so equals returns false.
        if (javaClass != other?.javaClass) return false

        other as AutoCut

        if (mask != other.mask) return false

        return true
    }

    override fun hashCode(): Int {
        return mask.hashCode()
    }
}
