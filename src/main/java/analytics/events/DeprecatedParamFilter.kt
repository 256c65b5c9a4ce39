/*
 * Keeps rules read from a JSON string in the app settings and uses them to drop whole events from
 * an event list and to drop listed parameter keys from an event's parameter map. The rules live in
 * two shared collections: deprecatedParams, with one rule per event name, and deprecatedEvents, a
 * set of event names. enable() sets the flag first and then loads the rules. Both remove methods
 * do nothing until enable() has run. Every method does its work only when a_2.d returns false, and
 * passes any Throwable to a_2.b.
 */
package analytics.events

import com.facebook.appevents.d_2
import com.facebook.d0_2
import com.facebook.internal.a0_2
import com.facebook.internal.c1_2
import com.facebook.internal.w_2
import org.json.JSONArray
import org.json.JSONObject
import app.fensatix.a_2

object DeprecatedParamFilter {
    /**
     * Stays false until enable() runs, and both remove methods return early while it is false.
     */
    private var enabled = false
    private val deprecatedParams: MutableList<DeprecatedParamRule>
    private val deprecatedEvents: MutableSet<String>

    @JvmStatic
    fun enable() {
        if (a_2.d(DeprecatedParamFilter::class.java)) {
            return
        }
        try {
            // The flag is set before loading, so if loading stops early (no settings, or an empty
            // string), the filters still run, but with no rules they remove nothing.
            enabled = true
            loadDeprecatedParams()
        } catch (e: Throwable) {
            a_2.b(e, DeprecatedParamFilter::class.java)
        }
    }

    /**
     * Synchronized on the object. The remove methods are not, and removeDeprecatedParams iterates
     * over a copy of the rules list.
     */
    @Synchronized private fun loadDeprecatedParams() {
        if (a_2.d(this)) {
            return
        }
        try {
            val appSettings: w_2? =
                a0_2.o(d0_2.m(), false)
            // Early returns here and at the empty-string check leave the rules from any earlier
            // load in place.
            if (appSettings == null) {
                return
            }
            val restrictiveParamJson = appSettings.l()

            if (restrictiveParamJson == null || !(restrictiveParamJson.length > 0)) {
                return
            }
            // Example input:
            // {"purchase":{"deprecated_param":["a","b"]},"old":{"is_deprecated_event":true}} adds
            // a rule for purchase with [a, b] and adds "old" to deprecatedEvents.
            val restrictiveParamMap = JSONObject(restrictiveParamJson)
            // The parameter rules are replaced on every load that reaches this point.
            deprecatedParams.clear()
            val keys: Iterator<*> = restrictiveParamMap.keys()
            while (keys.hasNext()) {
                val eventName = keys.next() as String
                // getJSONObject throws when the value is not an object. The Exception catch below
                // then ends the load silently, keeping the rules added so far.
                val eventJSON: JSONObject? = restrictiveParamMap.getJSONObject(eventName)
                if (eventJSON == null) {
                    continue
                }
                // optBoolean is false when the key is missing, so such an event gets a parameter
                // rule instead.
                if (eventJSON.optBoolean("is_deprecated_event")) {
                    deprecatedEvents.add(eventName)
                } else {
                    val paramsJSONArray: JSONArray? = eventJSON.optJSONArray("deprecated_param")
                    // When "deprecated_param" is missing, the rule keeps this empty list and
                    // matches no keys.
                    var deprecatedParamsForEvent: List<String> = ArrayList()
                    val rule: DeprecatedParamRule =
                        DeprecatedParamRule(eventName, deprecatedParamsForEvent)
                    if (paramsJSONArray != null) {
                        deprecatedParamsForEvent = c1_2.m(paramsJSONArray)
                        rule.deprecateParams = deprecatedParamsForEvent
                    }
                    deprecatedParams.add(rule)
                }
            }
        } catch (_e: Exception) {
        } catch (e: Throwable) {
            a_2.b(e, this)
        }
    }

    /**
     * Remove deprecated params from params according to the configured deprecated rules.
     *
     * @param parameters the parameters to filter
     * @param eventName the name of the event
     */
    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String, String>, eventName: String) {
        if (a_2.d(DeprecatedParamFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // the parameter keys to be removed
            val keysToBeRemoved: MutableList<String> = ArrayList()
            // copy the key set to avoid ConcurrentModificationException since we can't modify keys
            // while iterating
            val paramKeySet: MutableList<String> = ArrayList(parameters.keys)
            // Copying the rules lets a concurrent load change the list without disturbing this
            // loop.
            val deprecatedParamsCopy: ArrayList<DeprecatedParamRule> =
                ArrayList(deprecatedParams)
            for (rule: DeprecatedParamRule in deprecatedParamsCopy) {
                if (rule.eventName != eventName) {
                    continue
                }
                // Example: parameters {a, b, c} and a rule for this event with [a, c] remove a and
                // c, leaving {b}. If several rules share the event name, all of their keys are
                // removed.
                for (param: String in paramKeySet) {
                    if (rule.deprecateParams.contains(param)) {
                        keysToBeRemoved.add(param)
                    }
                }
            }
            for (key: String in keysToBeRemoved) {
                parameters.remove(key)
            }
        } catch (e: Throwable) {
            a_2.b(e, DeprecatedParamFilter::class.java)
        }
    }

    /**
     * Remove the deprecated events according to the configured deprecated rules.
     *
     * @param events the events to filter
     */
    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<d_2>) {
        if (a_2.d(DeprecatedParamFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            val it: MutableIterator<d_2> = events.iterator()
            while (it.hasNext()) {
                val event: d_2 = it.next()
                // Matching events are removed in place through the iterator, so the caller's list
                // shrinks.
                if (deprecatedEvents.contains(event.f())) {
                    it.remove()
                }
            }
        } catch (e: Throwable) {
            a_2.b(e, DeprecatedParamFilter::class.java)
        }
    }

    /**
     * Pairs an event name with the parameter keys to strip from that event. The list starts empty
     * and is replaced once the JSON array is read.
     */
    class DeprecatedParamRule(
        val eventName: String,
        deprecateParams: List<String>
    ) {
        var deprecateParams: List<String> = deprecateParams
            get() = field
            set(value) {
                field = value
            }
    }

    /**
     * Runs before any method, so the collections exist even if enable() is never called.
     */
    init {
        deprecatedParams = ArrayList()
        deprecatedEvents = HashSet()
    }
}
