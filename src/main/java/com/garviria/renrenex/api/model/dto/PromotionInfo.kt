/*
 * Holds a promotion's banner URL, click URL and id, each nullable and null when the JSON omits it.
 */
package com.garviria.renrenex.api.model.dto

import com.google.gson.annotations.SerializedName

data class PromotionInfo(

        @SerializedName("banner_url")
        val bannerUrl: String? = null,

        @SerializedName("click_url")
        val clickUrl: String? = null,

        @SerializedName("promotion_id")
        val promotionId: String? = null
)
