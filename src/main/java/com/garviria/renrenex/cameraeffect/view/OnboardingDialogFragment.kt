/*
 * Shows a dialog that loops a bundled onboarding video in a TextureView and has a close button.
 * onViewCreated sets a surface listener that builds a Surface and a MediaPlayer once the texture
 * is available. onStart sizes the window and can remove the dim overlay. onDestroyView releases
 * the player and the surface, and onDismiss calls the optional handler.
 */
package com.garviria.renrenex.cameraeffect.view

import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.garviria.renrenex.cameraeffect.R
import com.garviria.util.ScreenUtils
import kotlin.math.roundToInt

/**
 * An onboarding dialog fragment
 */
open class OnboardingDialogFragment(
    private val onDismissHandler: (() -> Unit)? = null,
    private val hideBackgroundOverlay: Boolean = true
) : DialogFragment() {

    /**
     * Layout and size resources are fixed and private, so a subclass can change only the
     * horizontal margin.
     */
    @LayoutRes
    private val layoutRes: Int = R.layout.dialog_magic_cam_onboarding

    @DimenRes
    private val widthDimenRes: Int = R.dimen.magic_cam_onboarding_width

    @DimenRes
    private val heightDimenRes: Int = R.dimen.magic_cam_onboarding_height

    /**
     * onStart subtracts this twice from the screen width. It is zero here, so by default the width
     * is capped only by the full screen width.
     */
    protected open val horizontalMargin: Int
        get() = 0

    private var textureView: TextureView? = null
    /**
     * The player and surface stay null until the texture becomes available, so the null-safe
     * releases in onDestroyView do nothing before then.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(layoutRes, container, false)

    override fun onDestroyView() {
        mediaPlayer?.release()
        surface?.release()

        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the base handling. Nothing happens when no handler was passed.
        onDismissHandler?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // <hack> Cancel window's background black transparent overlay
            window?.apply {
                setBackgroundDrawable(null)
                if (hideBackgroundOverlay) {
                    val windowParams = attributes
                    // Only the dim-behind bit is cleared and every other window flag is kept.
                    // Reassigning attributes applies the change.
                    windowParams.flags = windowParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                    attributes = windowParams
                }
                // </hack>

                // Set layout by pre-defined dimension dp
                val windowParams = attributes
                val screenSize = ScreenUtils.getScreenSize(activity)
                // For example, a 360px dimension on a 320px-wide screen with a 16px margin gives
                // min(360, 288) = 288px.
                windowParams.width = minOf(
                    resources.getDimension(widthDimenRes).roundToInt(),
                    screenSize.width - 2 * horizontalMargin
                )

                // Unlike the width, the height is not capped by the screen size.
                windowParams.height = resources.getDimension(heightDimenRes).roundToInt()
                attributes = windowParams
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view.findViewById<TextureView>(R.id.onboardingTexture)) {
            textureView = this

            // This local extension is used once preparation finishes, and looping restarts the
            // video from the beginning each time it ends.
            fun MediaPlayer.startLooping() {
                isLooping = true
                start()
            }

            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // The asset is opened each time the surface becomes available, and its
                    // descriptor is closed right after setDataSource.
                    val videoSource = requireContext().assets.openFd("magic_cam_onboarding.mp4")
                    Surface(surfaceTexture).also {
                        surface = it
                        mediaPlayer = MediaPlayer().apply {
                            setDataSource(
                                videoSource.fileDescriptor,
                                videoSource.startOffset,
                                videoSource.length
                            )
                            videoSource.close()
                            setSurface(it)
                            // Preparation runs asynchronously, and playback starts only from the
                            // prepared listener.
                            prepareAsync()
                            setOnPreparedListener { player -> player.startLooping() }
                        }
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) = Unit

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
            }
        }

        // Dismissing here also goes through onDismiss, and so through the optional handler.
        view.findViewById<View>(R.id.closeButton).setOnClickListener { dismiss() }
    }
}
