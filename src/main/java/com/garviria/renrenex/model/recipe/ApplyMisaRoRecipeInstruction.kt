/*
 * Interactive recipe step that applies a named effect to a list of scraps. JSON supplies both
 * fields, and a hand-written Parcel form writes and reads them in the same order.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApplyMisaRoRecipeInstruction(
  @SerializedName("scrap_ids")
  val scrapIds: List<String>,

  @SerializedName("effect_name")
  val effectName: String
) : RecipeInstruction() {

  override fun describeContents() = 0

  /**
   * The id list goes first and the effect name second, and createFromParcel reads them in that
   * same order. Changing one side means changing the other.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) =
    dest.run {
      writeStringList(scrapIds)
      writeString(effectName)
    }

  override val isInteractive: Boolean
    get() = true

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ApplyMisaRoRecipeInstruction> {
      override fun createFromParcel(source: Parcel) =
        ApplyMisaRoRecipeInstruction(
          scrapIds = source.createStringArrayList(),
          effectName = source.readString()
        )

      override fun newArray(size: Int): Array<ApplyMisaRoRecipeInstruction?> =
        arrayOfNulls(size)
    }
  }
}
