/*
 * Fetches a Play in-app review handle in the background and later launches the review UI when
 * asked. Construction registers a shared-preferences listener and checks right away whether the
 * prompt is enabled. A change to any rating-related key runs that check again. When the prompt is
 * enabled, requestReviewFlow runs on an IO scheduler and its task is stored. The listener is then
 * removed and the subscriptions are cleared. showReviewFlow unwraps the stored task and launches
 * the flow for the given activity, or completes at once if no task is stored yet.
 */
package com.garviria.renrenex

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.garviria.renrenex.util.Analytics
import com.garviria.util.ServiceLocator
import com.garviria.util.config.ConfigManager
import com.garviria.util.config.ConfigPrefs
import com.garviria.util.rxutil.subscribeIoObserveIoCompletable
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.tasks.Task
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class PCInAppReviewManager(
  private val applicationContext: Context,
  private val reviewManager: ReviewManager
) {

  var reviewFlowShown = false

  private var reviewInfoTask: Task<ReviewInfo>? = null
  /**
   * The listener is kept in a field so the same instance is both registered and unregistered. It
   * is declared before init, so it is already set when init registers it.
   */
  private val prefListener = createPrefListener()
  private val disposables = CompositeDisposable()

  init {
    registerPrefListener()
    checkAndRequestReview()
  }

  private fun createPrefListener() = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
    val relatedKeys = listOf(
      "pref_rating_prompt_target_ver",
      "pref_rating_share_or_save",
      "pref_rating_save_draft",
      "pref_rating_add_1_scrap",
      "pref_rating_click_done_btn",
      "pref_rating_launch_count",
    )
    // Changes to keys outside this list are ignored. A matching change checks eligibility again
    // and may start another request.
    if (key in relatedKeys) {
      checkAndRequestReview()
    }
  }

  private fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Completable = Completable.create { emitter ->
    val task: Task<Void> = reviewManager.launchReviewFlow(activity, reviewInfo)
    task.addOnCompleteListener { task1 ->
      onLaunchTaskComplete(emitter, task1)
    }
  }

  private fun onLaunchTaskComplete(emitter: CompletableEmitter, task: Task<*>) {
    if (task.isSuccessful) {
      emitter.onComplete()
    } else {
      // A failed task that carries no exception still errors the Completable, using
      // UnknownInAppReviewException.
      val e = task.exception ?: UnknownInAppReviewException()
      emitter.onError(e)
    }
  }

  private fun requestReview() {
    Completable
      .create { emitter ->
        startRequestReviewFlow(emitter)
      }
      .subscribeIoObserveIoCompletable()
      .doFinally { onRequestFinished() }
      .subscribe()
      .addTo(disposables)
  }

  private fun startRequestReviewFlow(emitter: CompletableEmitter) {
    val request = reviewManager.requestReviewFlow()
    request.addOnCompleteListener { task ->
      onRequestTaskComplete(emitter, task)
    }
  }

  private fun onRequestTaskComplete(emitter: CompletableEmitter, task: Task<ReviewInfo>) {
    // The task is kept whether or not it succeeded. Its outcome is only checked later, by result,
    // when showReviewFlow runs.
    reviewInfoTask = task
    emitter.onComplete()
  }

  /**
   * This runs on completion, error or disposal. After it, preference changes no longer start new
   * requests.
   */
  private fun onRequestFinished() {
    unregisterPrefListener()
    disposables.clear()
  }

  private fun registerPrefListener() {
    ConfigPrefs.sharedPrefs(applicationContext)
      .registerOnSharedPreferenceChangeListener(prefListener)
  }

  private fun unregisterPrefListener() {
    ConfigPrefs.sharedPrefs(applicationContext)
      .unregisterOnSharedPreferenceChangeListener(prefListener)
  }

  private fun checkAndRequestReview() {
    val config = ServiceLocator.get(ConfigManager::class.java).currentConfig
    if (Analytics.isReviewPromptEnabled(applicationContext, config)) {
      requestReview()
    }
  }

  fun showReviewFlow(activity: Activity): Completable {
    // A null task means no request has completed yet, so nothing is shown and the returned
    // Completable completes at once.
    return reviewInfoTask?.let { task ->
      Single
        .just(task)
        .map(result)
        .flatMapCompletable { reviewInfo ->
          launchReviewFlow(activity, reviewInfo)
        }
    } ?: Completable.complete()
  }

  class UnknownInAppReviewException : Exception()

  companion object {
    /**
     * Returns a finished task's ReviewInfo. Otherwise it throws the task's exception, or
     * UnknownInAppReviewException if there is none, and Single.map turns that into an error.
     */
    private val result: (Task<ReviewInfo>) -> ReviewInfo = { task ->
      if (task.isSuccessful) {
        task.result
      } else {
        val e = task.exception ?: UnknownInAppReviewException()
        throw e
      }
    }
  }
}
