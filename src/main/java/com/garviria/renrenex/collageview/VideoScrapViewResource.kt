/*
 * Resources a video scrap view needs: play icon, typeface and border.
 */
package com.garviria.renrenex.collageview

import android.graphics.Typeface
import android.graphics.drawable.Drawable

data class VideoScrapViewResource(
        val playIconDrawable: Drawable,
        val typeface: Typeface,
        val borderResource: ScrapBorderResource
)
