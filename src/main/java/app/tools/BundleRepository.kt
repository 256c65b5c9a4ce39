/*
 * RxJava source of background bundles: a stream of all bundles, a one-shot item list per bundle
 * id, and a refresh trigger.
 */
package app.tools

import background.BackgroundBundle
import background.BackgroundPickerItem
import io.reactivex.Observable
import io.reactivex.Single

interface BundleRepository {
    fun observeBundles(): Observable<List<BackgroundBundle>>
    fun getBundles(bundleId: String): Single<List<BackgroundPickerItem>>
    fun refresh()
}
