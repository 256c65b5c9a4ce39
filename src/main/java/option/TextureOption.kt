/*
 * A texture option whose fields Gson fills from the url, thumbnail_url and is_tile JSON keys. The
 * name getter returns the url and the description getter returns the thumbnail url.
 */
package option

import com.google.gson.annotations.SerializedName as JsonKey

class TextureOption(
    @field:JsonKey("url") val url: String,
    @field:JsonKey("thumbnail_url") private val thumbnailUrl: String,
    @field:JsonKey("is_tile") private val isTile: Boolean
): IColorOption {

  override val name: String
    get() = url

  override val description: String
    get() = thumbnailUrl

  /**
   * Equality and hash both use all three fields, so equal options always share a hash.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TextureOption
    if (url != other.url) return false
    if (thumbnailUrl != other.thumbnailUrl) return false
    if (isTile != other.isTile) return false
    return true
  }

  override fun hashCode(): Int {
    var result = url.hashCode()
    result = 31 * result + thumbnailUrl.hashCode()
    result = 31 * result + isTile.hashCode()
    return result
  }
}
