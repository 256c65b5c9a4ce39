/*
 * Wraps a caller's CompletableSubject: stop() completes it, and the caller can also end the signal
 * by completing the subject directly.
 */
package app.stopsignal

import com.garviria.renrenex.image.elrodor.ManagerLifecycle
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class SubjectStopSignal(private val completable: CompletableSubject) : ManagerLifecycle {

    override fun asCompletable(): Completable = completable.hide()

    override fun stop() = completable.onComplete()
}
