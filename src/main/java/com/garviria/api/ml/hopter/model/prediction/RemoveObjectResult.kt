/*
 * Gson-mapped inpainting response holding the result image as base64.
 */
package com.garviria.api.ml.hopter.model.prediction

import com.google.gson.annotations.SerializedName

data class RemoveObjectResult(
    @SerializedName("inpainted_image_b64") val image: Base64Image,
)
