/*
 * Holds a revision count in seconds, and the constructor is private, so values come only from the
 * two factories.
 */
package app.cloud

@JvmInline
value class Revision private constructor(val value: Long) {
    /**
     * fromMillis truncates by integer division, so 1000 ms and 1999 ms both give revision 1.
     */
    companion object {
        // Revisions are counted in seconds
        fun fromMillis(milli: Long): Revision = Revision(milli / 1000)

        fun fromSeconds(second: Long): Revision = Revision(second)
    }
}
