/*
 * Non-interactive recipe step that applies one border spec to a list of scraps by id. As a data
 * class it gets equality from both fields, while its Parcel support is written by hand.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApplyBorderSpecRecipeInstruction(
  @SerializedName("scrap_ids")
  val scrapIds: List<String>,

  @SerializedName("border_spec")
  val borderSpec: BorderSpec
) : RecipeInstruction() {

  override val isInteractive: Boolean
    get() = false

  override fun describeContents() = 0

  /**
   * The order is fixed: first the id list, then the border spec's own fields inline with no class
   * name. createFromParcel must therefore read them back in exactly this order, through
   * BorderSpec.CREATOR.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) =
    dest.run {
      writeStringList(scrapIds)
      borderSpec.writeToParcel(dest, flags)
    }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ApplyBorderSpecRecipeInstruction> {
      override fun createFromParcel(source: Parcel) =
        ApplyBorderSpecRecipeInstruction(
          scrapIds = source.createStringArrayList(),
          borderSpec = BorderSpec.CREATOR.createFromParcel(source)
        )

      override fun newArray(size: Int): Array<ApplyBorderSpecRecipeInstruction?> =
        arrayOfNulls(size)
    }
  }
}
