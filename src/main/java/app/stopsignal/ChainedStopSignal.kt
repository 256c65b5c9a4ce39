/*
 * Completes on whichever comes first, its own stop() or the parent's signal; stopping this one
 * does not stop the parent.
 */
package app.stopsignal

import com.garviria.renrenex.image.elrodor.ManagerLifecycle
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class ChainedStopSignal(private val parent: ManagerLifecycle) : ManagerLifecycle {

    private val subject: CompletableSubject = CompletableSubject.create()

    override fun asCompletable(): Completable = subject.ambWith(parent.asCompletable())

    override fun stop() = subject.onComplete()
}
