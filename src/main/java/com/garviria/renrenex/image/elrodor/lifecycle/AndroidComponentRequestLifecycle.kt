package com.garviria.renrenex.image.elrodor.lifecycle

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.garviria.renrenex.image.elrodor.ManagerLifecycle
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

/**
 * A lifecycle controller that provides a completable that completes when its associated lifecycle terminates
 * (e.g. [Activity.onDestroy])
 *
 * Use [fromActivity] or [fromFragment] instead of constructing it directly.
 */
class AndroidComponentRequestLifecycle(private val lifecycle: Lifecycle)
    : ManagerLifecycle, LifecycleObserver {

    companion object {

        fun fromActivity(activity: Activity): ManagerLifecycle {
            // The cast throws ClassCastException when the activity does not implement
            // LifecycleOwner.
            val lifecycle = (activity as LifecycleOwner).lifecycle
            return AndroidComponentRequestLifecycle(lifecycle)
        }

        fun fromFragment(fragment: Fragment): ManagerLifecycle {
            val lifecycle = fragment.lifecycle
            return AndroidComponentRequestLifecycle(lifecycle)
        }
    }

    private val subject = CompletableSubject.create()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * hide() stops callers from casting back to the subject and completing it themselves.
     */
    override fun asCompletable(): Completable = subject.hide()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun start() {
        // empty because we only care about pulling the trigger onDestroy for [subject],
        // so by treating [lifecycle] as hot won't cause any trouble
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun stop() {
        // The subject completes once, and then the observer is removed so the lifecycle no longer
        // holds this object.
        subject.onComplete()
        lifecycle.removeObserver(this)
    }
}
