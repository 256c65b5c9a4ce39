/*
 * Holds one template's image URLs, size, slot and page counts and subscription flag.
 * TemplateModelDeserializer builds it from a JSON object and turns missing or null optional keys
 * into null or defaults. The Parcel constructor and writeToParcel move it between components, and
 * both must keep the same field order. Reads of the animated thumbnail go through
 * getAnimatedThumbnailUrl, where an ExperimentTemplates entry with the same id takes precedence.
 */
package com.garviria.renrenex.api.model

import android.os.Parcel
import android.os.Parcelable
import com.garviria.renrenex.common.model.Size2
import com.garviria.renrenex.util.experiment.ExperimentTemplates
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

class TemplateModel(
  @SerializedName("url")
  private val url: String?,

  @SerializedName("id")
  val id: String,

  @SerializedName("medium")
  val mediumImage: String,

  @SerializedName("thumb")
  private val thumb: String?,

  // This field is private, the note is to tell you don't use this field directly,
  // you should use getAnimatedThumbnailUrl() instead
  @SerializedName("animated_thumbnail_url")
  private var animatedThumbnailUrl: String?,

  @SerializedName("size")
  val size: Size2,

  @SerializedName("available_slots_count")
  val availableSlotsCount: Int?,

  @SerializedName("get_by_subscription")
  private val isVipOnly: Boolean,

  @SerializedName("pages_count")
  val pagesCount: Int = 1

) : Parcelable {

  fun getAnimatedThumbnailUrl(): String? {
    // An ExperimentTemplates entry with a matching id wins. The stored value is used only when no
    // entry is found or its imgUrl is null.
    return ExperimentTemplates.findTemplate(id)?.imgUrl ?: animatedThumbnailUrl
  }

  fun hasMultiplePages(): Boolean {
    // Only counts above 1 count as multi-page: for example, 1 gives false and 3 gives true.
    return pagesCount > 1
  }

  fun isAvailableBySubscription(): Boolean {
    return isVipOnly
  }

  class TemplateModelDeserializer : JsonDeserializer<TemplateModel> {
    companion object {
    }

    @Throws(JsonParseException::class)
    override fun deserialize(
      json: JsonElement,
      typeofT: Type,
      context: JsonDeserializationContext
    ): TemplateModel {
      // Gson's asJsonObject throws if the element is not a JSON object.
      val jsonObject = json.asJsonObject

      // A missing key and an explicit JSON null both become Kotlin null for these optional
      // strings.
      val url =
        if (!jsonObject.has("url") || jsonObject["url"].isJsonNull) null else
          jsonObject["url"].asString
      val thumb =
        if (!jsonObject.has("thumb") || jsonObject["thumb"].isJsonNull) null else
          jsonObject["thumb"].asString

      val animatedThumbnailUrl =
        if (!jsonObject.has("animated_thumbnail_url")
          || jsonObject["animated_thumbnail_url"].isJsonNull
        ) null
        else jsonObject["animated_thumbnail_url"].asString

      val sizeArray = jsonObject.getAsJsonArray("size")
      // Only the first two array elements are used, in order: for example, [640, 480] gives
      // Size2(640, 480).
      val size = Size2(sizeArray[0].asInt, sizeArray[1].asInt)
      val availableSlotsCount: Int? = 
          if (!jsonObject.has("available_slots_count")) null
          else if (jsonObject["available_slots_count"].isJsonNull) null
          else {
            jsonObject["available_slots_count"].asInt
          }
      // The subscription flag is read from the nested product_info object, not from a top-level
      // key. A missing object or missing key yields false.
      val productInfo =
        if (!jsonObject.has("product_info"))
          null else jsonObject.getAsJsonObject("product_info")

      val getBySubscription =
          if (productInfo != null && productInfo.has("get_by_subscription"))
            productInfo["get_by_subscription"].asBoolean
          else false

      // A missing or null pages_count falls back to 1, the same as the constructor default.
      val pagesCount =
        if (!jsonObject.has("pages_count") || jsonObject["pages_count"].isJsonNull)
          1 else jsonObject["pages_count"].asInt

      return TemplateModel(
        url = url,
        id = jsonObject["id"].asString,
        mediumImage = jsonObject["medium"].asString,
        thumb = thumb,
        animatedThumbnailUrl = animatedThumbnailUrl,
        size = size,
        availableSlotsCount = availableSlotsCount,
        isVipOnly = getBySubscription,
        pagesCount = pagesCount
      )
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Values are read back by position, so this order must match the Parcel constructor exactly.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(this.url)
    dest.writeString(this.id)
    dest.writeString(this.mediumImage)
    dest.writeString(this.thumb)
    // This writes the resolved URL, so any experiment override is stored in the parcel and
    // survives the read-back.
    dest.writeString(getAnimatedThumbnailUrl())
    dest.writeParcelable(this.size, flags)
    // The nullable Int is sent as a string so that null survives: 3 becomes "3" and then 3 again,
    // while null stays null.
    dest.writeString(this.availableSlotsCount?.toString())
    // The boolean is stored as a single byte, 1 for true and 0 for false.
    dest.writeByte(if (isVipOnly) 1.toByte() else 0)
    dest.writeInt(this.pagesCount)
  }

  /**
   * Reads fields in writeToParcel's order. id, medium and size are asserted non-null.
   */
  protected constructor(`in`: Parcel) : this(
    `in`.readString(),
    `in`.readString()!!,
    `in`.readString()!!,
    `in`.readString(),
    `in`.readString(),
    `in`.readParcelable<Size2>(Size2::class.java.classLoader)!!,
    `in`.readString()?.toInt(),
    (`in`.readByte() != 0.toByte()),
    `in`.readInt()
  ) {
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TemplateModel> = object : Parcelable.Creator<TemplateModel> {
      override fun createFromParcel(source: Parcel): TemplateModel {
        return TemplateModel(source)
      }

      override fun newArray(size: Int): Array<TemplateModel?> {
        return arrayOfNulls(size)
      }
    }
  }
}
