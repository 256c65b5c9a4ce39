/*
 * Parcelable name and id pair: writeToParcel writes name then id, and the CREATOR reads them back
 * in that same order.
 */
package com.garviria.renrenex.api.model

import android.os.Parcel
import android.os.Parcelable

data class TemplateCategory(
  val name: String,
  val id: String
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    with(out) {
      writeString(name)
      writeString(id)
    }
  }

  class TemplateCategoryCreator : Parcelable.Creator<TemplateCategory> {

    override fun createFromParcel(parcel: Parcel): TemplateCategory {
      return with(parcel) {
        // Both reads are asserted non-null, so a parcel lacking either string throws a
        // NullPointerException.
        TemplateCategory(
          name = readString()!!,
          id = readString()!!
        )
      }
    }

    override fun newArray(size: Int): Array<TemplateCategory?> = arrayOfNulls(size)
  }

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, which is where the Android Parcel machinery
     * looks for it.
     */
    @JvmField
    val CREATOR = TemplateCategoryCreator()
  }
}
