package app.slideshow

import java.util.UUID

data class SlideshowPhoto(
    val url: String,
    val isSelected: Boolean = false,
    val id: String = UUID.randomUUID().toString()
)
