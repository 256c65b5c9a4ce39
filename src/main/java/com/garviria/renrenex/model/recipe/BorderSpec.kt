/*
 * Border description read from JSON and carried through Parcels by hand: a type string, an
 * optional texture URL, a color and a shadow flag. Recipe steps embed it by calling writeToParcel
 * and CREATOR directly, and toScrapModel turns it into the BorderModel a scrap uses.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import com.garviria.renrenex.model.collage.scrap.BorderModel
import com.garviria.renrenex.model.gson.ColorModel
import com.google.gson.annotations.SerializedName

data class BorderSpec(
  @SerializedName("type")
  val type: String,
  @SerializedName("texture_url")
  val textureUrl: String?,
  @SerializedName("color")
  val color: ColorModel,
  @SerializedName("shadow")
  val shadow: Boolean
) : Parcelable {

  override fun describeContents() = 0

  /**
   * Shadow travels as an int, 1 for true and 0 for false, and the reader treats any nonzero value
   * as true. The fields must keep this order, since an embedding step writes its own fields just
   * before them.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) =
    dest.run {
      writeString(type)
      writeString(textureUrl)
      color.writeToParcel(dest, flags)
      writeInt(if (shadow) 1 else 0)
    }

  /**
   * Here too the shadow flag becomes 1 or 0, and the type string is converted through
   * BorderType.fromJsonValue.
   */
  fun toScrapModel(): BorderModel =
    BorderModel(
      BorderModel.BorderType.fromJsonValue(type ?: ""),
      color.color,
      if (shadow) 1 else 0,
      textureUrl
    )

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BorderSpec> {
      // Reads in the same order as writeToParcel: type, texture URL, color through the creator
      // that parcelableCreator finds for ColorModel, then the shadow int.
      override fun createFromParcel(source: Parcel) =
        BorderSpec(
          type = source.readString(),
          textureUrl = source.readString(),
          color = parcelableCreator<ColorModel>().createFromParcel(source),
          shadow = (source.readInt() != 0)
        )

      override fun newArray(size: Int): Array<BorderSpec?> =
        arrayOfNulls(size)
    }
  }
}
