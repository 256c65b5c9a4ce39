/*
 * Pairs two timestamped values earliest first; when the times are equal, the receiver stays first.
 */
package collage

fun <T : Timestamped> T.orderedPair(other: T) =
    if (this.createdTime > other.createdTime) {
        other to this
    } else {
        this to other
    }
