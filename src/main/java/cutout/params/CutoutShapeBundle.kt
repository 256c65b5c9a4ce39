package cutout.params

import com.google.gson.annotations.SerializedName

/***
 *  Parsing JSON
 * {
 *      "product_id": "...",
 *      "title": "...",
 *      "is_free": true,
 *      "price": 0,
 *      "thumbnail": "...",
 *      "shapes": [
 *          {
 *              "name": "...",
 *              "path": "..."
 *          }
 *      ]
 *  }
 * */
data class CutoutShapeBundle(
    @SerializedName(value = "product_id") val productId: String,
    @SerializedName(value = "title") val title: String,
    @SerializedName(value = "is_free") val isFree: Boolean,
    @SerializedName(value = "price") val price: Int,
    @SerializedName(value = "thumbnail") val thumbnail: String,
    @SerializedName(value = "shapes") val shapes: List<CutoutShape>,
)
