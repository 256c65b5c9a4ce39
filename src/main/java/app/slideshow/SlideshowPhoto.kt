/*
 * Slideshow photo; default ids are random, so same-url copies compare unequal.
 */
package app.slideshow

import java.util.UUID

data class SlideshowPhoto(
    val url: String,
    val selected: Boolean = false,
    val id: String = UUID.randomUUID().toString()
)
