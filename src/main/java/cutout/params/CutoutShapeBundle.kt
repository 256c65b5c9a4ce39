package cutout.params

import ij.c_2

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
    @c_2(value = "product_id") val productId: String,
    @c_2(value = "title") val title: String,
    @c_2(value = "is_free") val isFree: Boolean,
    @c_2(value = "price") val price: Int,
    @c_2(value = "thumbnail") val thumbnail: String,
    @c_2(value = "shapes") val shapes: List<CutoutShape>,
)
