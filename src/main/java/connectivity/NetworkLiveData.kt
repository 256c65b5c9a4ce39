/*
 * Mirrors whether the default network is validated as LiveData: onActive registers a
 * default-network callback that posts true or false, and onInactive unregisters it, so the
 * callback lives only while observers are active.
 */
package connectivity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.MutableLiveData
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.logDebug

class NetworkLiveData(private val context: Context) : MutableLiveData<Boolean>() {
	private val networkCallback = object : ConnectivityManager.NetworkCallback() {

		override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
			// postValue is used because network callbacks arrive off the main thread; VALIDATED
			// means the system confirmed internet access, not merely a link.
			postValue(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
			if (debug) {
				logDebug("NETWORK TEST onCapabilitiesChanged, has public server connectivity: ${networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)}")
			}
		}

		override fun onLost(network: Network) {
			postValue(false)
			if (debug)
				logDebug("NETWORK TEST onLost")
		}

	}
	private var debug = false

	private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

	@SuppressLint("MissingPermission")
	override fun onActive() {

		if (debug)
			logDebug("NETWORK TEST live data on active")
		// This registration is undone in onInactive(); the two must stay paired.
		connectivityManager.registerDefaultNetworkCallback(networkCallback)
		// Seeds the value synchronously from AppHolder, since the callback may not fire right
		// after registration.
		value = AppHolder.displayInfo.isNetworkConnected()
	}

	override fun onInactive() {
		if (debug)
			logDebug("NETWORK TEST live data on inactive")
		connectivityManager.unregisterNetworkCallback(networkCallback)
	}

}
