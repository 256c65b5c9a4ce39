/*
 * Shows a Compose editor for one image URI, passed as a string extra under the key that newIntent
 * writes and the delegate reads. Without a URI the activity finishes at once; otherwise it closes
 * when the view model's processing flow emits true.
 */
package com.garviria.renrenex.zenrevan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.Surface
import com.garviria.renrenex.zenrevan.view.GrabAndMoveEditor
import com.garviria.util.android.ext.launchCollectIn
import app.extras.StringExtraDelegate
import org.koin.androidx.viewmodel.ext.android.viewModel
import zenrevan.viewmodel.ImageGrabAndMoveViewModel

class ImageGrabAndMoveActivity : AppCompatActivity() {

    companion object Launcher {
        fun newIntent(context: Context, imageUri: Uri): Intent {
            return Intent(context, ImageGrabAndMoveActivity::class.java).apply {
                // This key must match the one the delegate reads below, or the activity always
                // sees an empty URI.
                putExtra("arg_image_uri", imageUri.toString())
            }
        }
    }

    private val viewModel: ImageGrabAndMoveViewModel by viewModel()

    private val imageUri: String by StringExtraDelegate("arg_image_uri", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips setContent and the observation, so nothing is collected for a
        // finishing activity.
        if (imageUri.isEmpty()) {
            finish()
            return
        }
        setContent {
            Surface {
                GrabAndMoveEditor(imageUri)
            }
        }
        setupObservation()
    }

    private fun setupObservation() {
        viewModel.processing.launchCollectIn(this) {
            if (it) {
                finish()
            }
        }
    }
}
