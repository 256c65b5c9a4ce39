/*
 * Shows the Compose new-user creation screen and routes the chosen NewUserCreationFlow to its
 * activity, or skips to HomeActivity. startFlow branches over four flows: FastMode starts
 * preloading, records a create event through the injected ShareRecorder and opens the photo
 * picker; EditPhoto goes through EditPhotoLauncher; Grids and Templates start their own
 * activities. The back press callback does nothing, so the back button does not close this screen.
 */
package com.garviria.renrenex.activities.welcome

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent

import com.garviria.renrenex.activities.GridFlowActivity
import com.garviria.renrenex.home.HomeActivity
import com.garviria.renrenex.photopicker.PhotoPickerConfig
import com.garviria.renrenex.photopicker.PhotoPickerSource
import com.garviria.renrenex.template.TemplateBrowseActivity
import com.garviria.renrenex.ui.photopicker.PhotoPickerActivity
import com.garviria.util.ServiceLocator

import editphoto.EditPhotoLauncher
import org.koin.android.ext.android.inject
import preload.Preloader
import recorder.ScreenName
import recorder.ShareRecorder
import theme.AppTheme
import tracking.StartSource

class NewUserCreationActivity() :
    ComponentActivity() {

    private val viewModel: ShareRecorder by inject()

    private val flowNavigator = EditPhotoLauncher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                NewUserCreationScreen(
                    onPressFlow = this::startFlow,
                    onSkip = this::skip
                )
            }
        }
        // Back presses are ignored on this screen
        onBackPressedDispatcher.addCallback(this) { }
    }

    /**
     * Forwards every extra this activity was started with to HomeActivity, then finishes so the
     * creation screen is not left on the back stack.
     */
    private fun skip() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtras(this.intent)
        startActivity(intent)
        finish()
    }

    private fun startFlow(flow: NewUserCreationFlow) {
        // Unlike skip, none of these branches finishes this activity, so returning from a flow
        // lands back on this screen.
        when (flow) {
            NewUserCreationFlow.FastMode -> {
                // Preloading is started before the picker opens, and only for the fast mode.
                ServiceLocator.get(
                    Preloader::class.java,
                ).also { it.preload() }
                viewModel.recordCreateEvent(
                    ScreenName.CreateScreen.value,
                    "",
                    "",
                    "",
                    "false"
                )
                // The picker is pointed at the editor and tagged with the fast-mode start source.
                val src = PhotoPickerSource(
                    "editor",
                    mapOf(
                        "StartEditorFrom" to StartSource.FAST_MODE.value
                    )
                )
                val config = PhotoPickerConfig(
                    PhotoPickerConfig.Mode.ENABLE_SKIP,
                    true,
                    source = src,
                    entry = PhotoPickerConfig.Entry.NEW,
                )
                startActivity(PhotoPickerActivity.createIntent(this, config))
            }
            NewUserCreationFlow.EditPhoto -> {
                flowNavigator.launch()
            }
            NewUserCreationFlow.Grids -> {
                startActivity(GridFlowActivity.createIntent(this, StartSource.GRID_FLOW.value))
            }
            NewUserCreationFlow.Templates -> {
                startActivity(Intent(this, TemplateBrowseActivity::class.java))
            }
        }
    }
}
