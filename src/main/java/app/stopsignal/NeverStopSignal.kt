/*
 * A stop signal that never fires: its Completable never terminates, and stop() does nothing.
 */
package app.stopsignal

import com.garviria.renrenex.image.elrodor.ManagerLifecycle
import io.reactivex.Completable

class NeverStopSignal : ManagerLifecycle {
    override fun asCompletable(): Completable = Completable.never()
    override fun stop() {
    }
}
