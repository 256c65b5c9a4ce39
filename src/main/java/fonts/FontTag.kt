/*
 * Names one font tag by id and name, built from a tag response; equality needs both to match.
 */
package fonts

import com.garviria.renrenex.api.model.dto.RestfulTagResponse

class FontTag(
    val id: Long,
    val name: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontTag) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "FontTag(id=$id, name=$name)"
    }

    companion object {
        /**
         * Sentinel tag with id -1 for the All entry; getAll returns this same shared instance.
         */
        val ALL = FontTag(-1, "All")

        fun fromResponse(tagResponse: RestfulTagResponse) =
            FontTag(tagResponse.id, tagResponse.name)

        fun getAll() = ALL
    }
}
