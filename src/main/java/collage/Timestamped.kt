/*
 * Gives objects a creation time and a strictly-earlier comparison between them.
 */
package collage

interface Timestamped {
    val createdTime: Long

    /**
     * Equal creation times give false in both directions.
     */
    fun isBefore(other: Timestamped): Boolean {
        return createdTime < other.createdTime
    }
}
