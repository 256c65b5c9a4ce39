/*
 * Contract offering connectivity as an Rx stream, a one-shot check, and LiveData.
 */
package connectivity

import androidx.lifecycle.LiveData
import io.reactivex.Observable

interface NetworkState {

	fun observeConnectivity(): Observable<Boolean>

	fun isConnected(): Boolean

	val connectivityLiveData: LiveData<Boolean>

}
