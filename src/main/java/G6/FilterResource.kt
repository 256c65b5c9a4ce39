package G6

/**
 * Where a filter's file is downloaded from, and the checksum the download must match.
 */
data class FilterResource(
    val url: String,
    val checksum: String,
)
