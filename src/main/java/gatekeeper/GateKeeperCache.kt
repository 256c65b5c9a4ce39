/*
 * Caches gatekeepers per app id; each put replaces that app's whole set, and each get copies it
 * back into a list.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * Class for GateKeeper cache
 */
internal class GateKeeperCache {

    private val cache = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        // Null means nothing was ever stored for this app id.
        val gateKeeperNameToValue = cache[appId] ?: return null

        val gateKeeperList = ArrayList<GateKeeper>(gateKeeperNameToValue.size)
        gateKeeperNameToValue.forEach them@{
            gateKeeperList.add(it.value)
        }
        return gateKeeperList
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val gateKeeperNameToValue = ConcurrentHashMap<String, GateKeeper>()
        gateKeeperList.forEach {
            // A duplicate name keeps the last entry in the list.
            gateKeeperNameToValue[it.name] = it
        }
        cache[appId] = gateKeeperNameToValue
    }
}
