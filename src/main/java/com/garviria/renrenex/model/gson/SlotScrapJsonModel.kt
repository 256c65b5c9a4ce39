/*
 * Gson binding that pairs one slot with its scrap type string.
 */
package com.garviria.renrenex.model.gson

import com.google.gson.annotations.SerializedName

class SlotScrapJsonModel(
    @SerializedName("slot") val slot: SlotJsonModel,
    @SerializedName("scrap_type") val scrapType: String
)
