package app.video

import android.media.MediaCodec
import com.garviria.common.MediaTime

/**
 * The presentation time of the buffer info.
 *
 * - MicroSecond Time
 */
var MediaCodec.BufferInfo.presentationTime: MediaTime
    get() = MediaTime.MicroSecond(this.presentationTimeUs)
    set(value) { this.presentationTimeUs = value.timeInMicro }
