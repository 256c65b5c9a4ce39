/*
 * Lets a caller pick faces in a Compose screen and get them back as an activity result. The caller
 * builds the launch intent with candidate faces and a selection limit, then reads the chosen faces
 * back through facesFrom. Both extras feed the Koin-built view model, whose confirmed-faces stream
 * ends the activity with RESULT_OK and whose toast stream shows a message.
 */
package com.garviria.renrenex.facepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import collectionutils.toArrayList
import com.garviria.renrenex.common.model.CBFace
import com.garviria.util.android.ext.collectWithLifecycle
import facepickerfeature.FacePickerViewModel
import facepickerfeature.R
import facepickerui.FacePickerScreen
import intentextras.IntentIntExtra
import intentextras.IntentListExtra
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import theme.ComposeHost

class FacePickerActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_FACES = "extra_faces"
        private const val EXTRA_MAX_SELECTION = "extra_max_selection"

        /**
         * Pairs with facesFrom: both use EXTRA_FACES, so the launch key is also the key the result
         * is read from.
         */
        fun createIntent(context: Context, cbFaces: List<CBFace>, maxSelection: Int): Intent {
            return Intent(context, FacePickerActivity::class.java).apply {
                putParcelableArrayListExtra(
                    EXTRA_FACES,
                    cbFaces.toArrayList()
                )
                putExtra(EXTRA_MAX_SELECTION, maxSelection)
            }
        }

        /**
         * Gives an empty list when the activity ended without data, as when the screen's callback
         * finishes it before setResult is called.
         */
        fun facesFrom(result: ActivityResult): List<CBFace> {
            return result.data?.extras?.getParcelableArrayList(EXTRA_FACES)
                ?: emptyList()
        }
    }

    private val cbFaces: List<CBFace> by IntentListExtra(EXTRA_FACES, emptyList())
    private val maxSelection: Int by IntentIntExtra(EXTRA_MAX_SELECTION, 1)
    private var toast: Toast? = null

    private fun createViewModelParameters(): ParametersHolder {
        // Koin parameters are positional, so this order, faces first and then the limit, must
        // match how the view model's definition reads them.
        return parametersOf(cbFaces, maxSelection)
    }

    private val viewModel: FacePickerViewModel by viewModel { createViewModelParameters() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ComposeHost {
                FacePickerScreen(viewModel) {
                    finish()
                }
            }
        }

        viewModel.confirmedFaces
            .collectWithLifecycle(this) {
                // Reuses the launching intent, replacing the original faces with the confirmed
                // ones under the key facesFrom reads.
                intent.putParcelableArrayListExtra(EXTRA_FACES, it.toArrayList())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        viewModel.toastEvent
            .collectWithLifecycle(this) {
                // Cancelling the previous toast makes a new event replace the message instead of
                // queuing several long toasts.
                toast?.cancel()
                toast = Toast.makeText(this, R.string.face_picker_toast_message, Toast.LENGTH_LONG)
                    .apply { show() }
            }
    }
}
