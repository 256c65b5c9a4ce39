package com.garviria.renrenex.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The promoted item that a web photo search page may carry ("collage_detail"): its image and the
 * id of the ad it stands for.
 */
public class CollageDetail {

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("ad_id")
    private String adId;

    public String imageUrl() {
        return imageUrl;
    }

    public String adId() {
        return adId;
    }
}
