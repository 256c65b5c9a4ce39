package amplitude

import com.amplitude.android.Amplitude
import com.garviria.renrenex.util.log.AmplitudeProvider
import com.garviria.util.android.AppHolder

/**
 * The app's one Amplitude analytics client. The SDK client is built on first use, with the key
 * that AmplitudeProvider picks.
 */
class AmplitudeClient {

    val amplitude: Amplitude by lazy { AmplitudeProvider.createAmplitudeClient(AppHolder.appContext) }
}
