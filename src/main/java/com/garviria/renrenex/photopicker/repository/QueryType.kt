/*
 * Selects which media kinds a query returns: all, videos only or photos only.
 */
package com.garviria.renrenex.photopicker.repository

enum class QueryType {
    /**
     * 查詢所有的照片、影片
     */
    MEDIA,


    /**
     * 查詢影片
     */
    VIDEO,

    /**
     * 查詢照片
     */
    PHOTO,
}
