/*
 * Holds the single shared image loader and builds ResourcerManager instances whose requests stop
 * with an activity, a fragment, a CompletableSubject or a coroutine scope, or never. init must run
 * before getInstance, which otherwise throws IllegalStateException.
 */
package com.garviria.renrenex.image.elrodor

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.garviria.renrenex.common.model.DataHolder
import com.garviria.renrenex.image.elrodor.lifecycle.AndroidComponentRequestLifecycle
import com.garviria.renrenex.image.elrodor.util.AndroidImageFileHelper
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import kotlinx.coroutines.CoroutineScope
import app.elrodor.ElroDorImpl
import app.stopsignal.CoroutineStopSignal
import app.stopsignal.NeverStopSignal
import app.stopsignal.SubjectStopSignal

interface ElroDor {
  companion object {
    private var elroDor: ElroDorImpl? = null

    /**
     * Calling this again replaces the earlier loader with a new one for the given context.
     */
    fun init(context: Context) {
      elroDor = ElroDorImpl(AndroidImageFileHelper(context))
    }

    fun forActivity(activity: Activity) =
      ResourcerManager(requestLifecycle = AndroidComponentRequestLifecycle.fromActivity(activity))

    fun forFragment(fragment: Fragment) =
      ResourcerManager(requestLifecycle = AndroidComponentRequestLifecycle.fromFragment(fragment))

    fun forCompletable(completable: CompletableSubject) =
      ResourcerManager(requestLifecycle = SubjectStopSignal(completable))

    fun forCoroutineScope(coroutineScope: CoroutineScope) =
      ResourcerManager(requestLifecycle = CoroutineStopSignal(coroutineScope))

    fun getInstance(): ElroDor = elroDor
      ?: throw IllegalStateException("Should call ElroDor.init(context) before call getInstance()")

    /**
     * Requests from this manager have no stop signal, so they run until the load itself finishes.
     */
    internal fun newResourcerManager() = ResourcerManager(requestLifecycle = NeverStopSignal())
  }

  /**
   * CBImageRequest wraps this Single with takeUntil on its lifecycle, so the result is dropped
   * once that lifecycle stops.
   */
  fun loadImage(imageRequest: CBImageRequest): Single<DataHolder<*>>

  suspend fun loadImageSuspend(imageRequest: CBImageRequest): MediaContentType?
}
