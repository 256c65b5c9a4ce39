/*
 * Interactive recipe step that runs an ML cutout on a list of scraps with an optional purpose
 * string. The string is kept private and exposed only as a CutoutPurpose through purposeType.
 */
package com.garviria.renrenex.model.recipe

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApplyMlCutoutRecipeInstruction(
  @SerializedName("scrap_ids")
  val scrapIds: List<String>,
  @SerializedName("purpose")
  private val purpose: String?
) : RecipeInstruction() {

  override fun describeContents() = 0

  /**
   * writeString accepts null, so a missing purpose passes through the Parcel and comes back as
   * null from readString. The id list must stay ahead of it on both sides.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) =
    dest.run {
      writeStringList(scrapIds)
      writeString(purpose)
    }

  override val isInteractive: Boolean
    get() = true

  /**
   * Recomputed on each read, converting the raw purpose string through CutoutPurpose.fromValue
   * every time.
   */
  val purposeType: CutoutPurpose
    get() = CutoutPurpose.fromValue(purpose)

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ApplyMlCutoutRecipeInstruction> {
      override fun createFromParcel(source: Parcel) =
        ApplyMlCutoutRecipeInstruction(
          scrapIds = source.createStringArrayList(),
          purpose = source.readString()
        )

      override fun newArray(size: Int): Array<ApplyMlCutoutRecipeInstruction?> =
        arrayOfNulls(size)
    }
  }
}
