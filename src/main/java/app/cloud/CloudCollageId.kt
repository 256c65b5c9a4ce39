/*
 * Wraps a collage id string, and the sentinel "-1" returned by noId() marks an absent id, which
 * isValid() rejects.
 */
package app.cloud

@JvmInline
value class CloudCollageId(val id: String) {

    fun isValid() = this != NO_ID

    companion object {
        fun noId() = NO_ID

        private val NO_ID = CloudCollageId("-1")
    }
}
