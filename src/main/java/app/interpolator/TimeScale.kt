/*
 * Reduces a time modulo a period on microsecond counts, using positiveLongMod.
 */
package app.interpolator

import app.util.positiveLongMod
import com.garviria.common.MediaTime

fun scaleTime(time: MediaTime, period: MediaTime): MediaTime {
    return MediaTime.MicroSecond(time.timeInMicro positiveLongMod period.timeInMicro)
}
