package V2

/**
 * One group of the effect list: its header and its effect items.
 */
data class EffectGroup(
    val header: Header,
    val items: List<Item>,
) {
    data class Header(val id: String)

    data class Item(
        val id: String,
        val name: String,
        val checksum: String,
        val meta: Meta,
    )

    /** type is a FilterType key ("lut", "grain", ...). */
    data class Meta(val type: String, val file: File)

    data class File(val url: String, val version: Int)
}
