/*
 * Pairs a decoded bitmap with the media time it came from.
 */
package media.frames

import android.graphics.Bitmap
import com.garviria.common.MediaTime

class VideoFrame(val time: MediaTime, val bitmap: Bitmap)
