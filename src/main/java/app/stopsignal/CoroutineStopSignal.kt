/*
 * A stop signal backed by a CompletableSubject: stop() completes it, and subscribers, including
 * later ones, then see completion; hide() prevents casting back.
 */
package app.stopsignal

import com.garviria.renrenex.image.elrodor.ManagerLifecycle
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject
import kotlinx.coroutines.CoroutineScope

class CoroutineStopSignal(private val coroutineScope: CoroutineScope) : ManagerLifecycle {

    private val subject: CompletableSubject = CompletableSubject.create()
    private val completable: Completable = subject.hide()

    override fun asCompletable(): Completable = completable

    override fun stop() = subject.onComplete()
}
