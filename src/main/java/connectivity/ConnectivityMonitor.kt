/*
 * Exposes connectivity three ways: an Rx stream and a LiveData sharing one NetworkLiveData, plus a
 * synchronous check delegated to AppHolder.
 */
package connectivity

import android.content.Context
import androidx.lifecycle.LiveData
import com.garviria.util.android.AppHolder
import com.garviria.util.android.livedata.toObservable
import io.reactivex.Observable

class ConnectivityMonitor(private val context: Context) : NetworkState {


	override fun observeConnectivity(): Observable<Boolean> {

		// distinctUntilChanged drops repeated values, so subscribers see only true/false
		// transitions rather than every capability callback.
		return networkLiveData.toObservable()
			.distinctUntilChanged()
	}

	override fun isConnected() = isNetworkConnected()

	private val networkLiveData = NetworkLiveData(context)

	companion object {
		fun isNetworkConnected(): Boolean {
			return AppHolder.displayInfo.isNetworkConnected()
		}
	}

	override val connectivityLiveData: LiveData<Boolean>
		get() = networkLiveData
}
