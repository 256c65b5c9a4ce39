/*
 * Interactive recipe step that cuts out one scrap, named by id, and optionally replaces the
 * background. JSON goes through a custom deserializer, and callers read the private flag through
 * isReplaceBackground.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The adapter supplies true when "replace_background" is absent, which Gson's reflective path
 * would not do for this non-null Boolean.
 */
@JsonAdapter(CutoutSandwichRecipeInstructionDeserializer::class)
data class CutoutSandwichRecipeInstruction(
  @SerializedName("cutout_scrap_id")
  val cutoutScrapId: String,
  @SerializedName("replace_background")
  private val replaceBackground: Boolean
) : RecipeInstruction() {

  override fun describeContents() = 0

  /**
   * The flag is written as 1 or 0 after the id, and createFromParcel reads any nonzero int as
   * true.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) =
    dest.run {
      writeString(cutoutScrapId)
      writeInt(if (replaceBackground) 1 else 0)
    }

  override val isInteractive: Boolean
    get() = true

  val isReplaceBackground: Boolean
    get() = replaceBackground

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<CutoutSandwichRecipeInstruction> {
      override fun createFromParcel(source: Parcel) =
        CutoutSandwichRecipeInstruction(
          cutoutScrapId = source.readString(),
          replaceBackground = source.readInt() != 0
        )

      override fun newArray(size: Int): Array<CutoutSandwichRecipeInstruction?> =
        arrayOfNulls(size)
    }
  }
}
