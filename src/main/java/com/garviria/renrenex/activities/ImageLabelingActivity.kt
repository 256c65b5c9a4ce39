/*
 * Declares an activity with no behaviour of its own, plus a factory that builds an explicit intent
 * to start it.
 */
package com.garviria.renrenex.activities

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.garviria.renrenex.model.ImageInfo

internal class ImageLabelingActivity : AppCompatActivity() {

    companion object {
        fun createActionIntent(context: Context, image: ImageInfo): Intent =
            Intent(context, ImageLabelingActivity::class.java)
    }

}
