/*
 * Mutes or unmutes a MediaPlayer by setting both channel volumes to 0 or 1.
 */
package com.garviria.renrenex.collageview.utils

import android.media.MediaPlayer

object AudioHelper {
  fun MediaPlayer.setMute(isMute: Boolean) {
    val volume = if (isMute) 0f else 1f
    setVolume(volume, volume)
  }
}
