/*
 * Runs the app's startup setup in two phases, both using the application context. initialize first
 * runs a synchronous list on the caller's thread, then hands the rest to an Rx Single subscribed
 * through subscribeIoSingle. The synchronous list starts Koin first, so the later steps can
 * resolve EditorStateStore, PurchaseRepository and the experiment through ServiceLocator. That is
 * why runSyncInits must stay ahead of runAsyncInitInBackground. initOnce is a separate entry
 * point, guarded by the initialized flag, that schedules library cleanup and timestamp-ID setup.
 * Each phase logs its elapsed milliseconds.
 */
package com.garviria.renrenex.util

import android.content.Context
import android.os.StrictMode
import app.anchor.AnimationSpecValidatorHolder
import app.storage.PermissionActivityProvider
import app.util.runAllCollectingErrors
import collage.persistence.TimeStampIdGenerator
import com.garviria.renrenex.activities.RequestPermissionActivity
import com.garviria.renrenex.debug.DebugSetup
import com.garviria.renrenex.di.KoinStarter
import com.garviria.renrenex.editor.protocol.EditorEnvironment
import com.garviria.renrenex.editor.protocol.AndroidEditorEnvironment
import com.garviria.renrenex.image.elrodor.ElroDor
import com.garviria.renrenex.pickers.animation.util.hasAnimationPredicate
import com.garviria.renrenex.purchase.repository.PurchaseRepository
import com.garviria.renrenex.util.log.CrashlyticsLogger
import com.garviria.util.DebugFlags
import com.garviria.util.ServiceLocator
import com.garviria.util.android.AppHolder
import com.garviria.util.debug.logDebugWithTag
import com.garviria.util.debug.logInfoWithTag
import com.garviria.util.file.FileUtils
import com.garviria.util.rxutil.subscribeIoCompletable
import com.garviria.util.rxutil.subscribeIoSingle
import app.dynamicmodule.DynamicModule
import app.dynamicmodule.DynamicModuleHelper
import editorstate.EditorStateStore
import experiment.Experiment
import http.SubscriptionStatus
import io.reactivex.Completable
import io.reactivex.Single

internal object AppInitializeHelper {
  /**
   * Set by initOnce before its work is scheduled, so a second call returns at once even if the
   * first run's work hasn't finished; initialize neither reads nor sets it.
   */
  private var initialized = false

  private fun clearEditorState() {
    ServiceLocator.get<EditorStateStore>().clear()
  }

  private fun initFileUtil(context: Context) {
    FileUtils.createNoMediaFiles(context)
  }

  private fun initLibraries() {
    CleanupTaskRunner.runAll()

    TimeStampIdGenerator.setupNextTimeStampIdProviderWithDefaultInstance()
  }

  /**
   * The steps are wrapped in Single.fromCallable, so they run only when subscribed through
   * subscribeIoSingle. The disposable from subscribe() is dropped, so nothing here can cancel or
   * observe the job. Several steps call ServiceLocator.get, so this must run only after
   * runSyncInits has started Koin.
   */
  private fun runAsyncInitInBackground(context: Context) {
    Single.fromCallable {
      val startTime = System.currentTimeMillis()

      runAllCollectingErrors(
        { clearEditorState() },
        { initFcmToken() },
        { listenToSubscriptionState() },
        { setupPhotoSuggestionVariant(context) },
        { registerEditorProtocol(context) },
        { initFileUtil(context) },
      )

      // Elapsed time covers all six steps, e.g. a start of 1000 and an end of 1240 logs 240 ms.
      val endTime = System.currentTimeMillis()
      logDebugWithTag(
        "async init finished: ${endTime - startTime} ms",
        "AppInitializeHelper"
      )
    }.subscribeIoSingle().subscribe()
  }

  /**
   * DebugFlags.init must come before isDebug is read. StrictMode is reached only when debug is on.
   * enableStrictMode also checks AppHolder.debugFlag, which needs AppHolder.init from
   * requestPermissions, and that step comes earlier in the sync list.
   */
  private fun setupLogging(context: Context) {
    DebugFlags.init(context)
    val isDebug = DebugFlags.isDebug()
    CrashlyticsLogger.init(context, isDebug)
    DebugSetup.initialize(context)
    if (isDebug) {
      enableStrictMode()
    }
  }

  /**
   * loadInstalledModules runs before isModuleInstalled so the check sees the loaded module state.
   * The install starts only when ImageLabeling is missing and the experiment is variant B; an
   * installed module or any other variant changes nothing.
   */
  private fun setupPhotoSuggestionVariant(context: Context) {
    val dynamicModuleHelper = DynamicModuleHelper(context)
    val experiment = ServiceLocator.get<Experiment>("exp_template_suggestion")
    dynamicModuleHelper.loadInstalledModules()
    logInfoWithTag(
      "Photo Suggestion Variant - ${experiment.variant}",
      "DynamicModuleHelper"
    )

    if (!dynamicModuleHelper.isModuleInstalled(DynamicModule.ImageLabeling) && experiment.isVariantB) {
      dynamicModuleHelper.installModule(DynamicModule.ImageLabeling)
    }
  }

  private fun registerEditorProtocol(context: Context) {
    EditorEnvironment.environment = AndroidEditorEnvironment(context)
  }

  private fun initFcmToken() {
    LocaleProvider.refresh()
  }

  private fun requestPermissions(context: Context) {
    AppHolder.init(context)
    PermissionActivityProvider.setPermissionActivityClass(
      RequestPermissionActivity::class.java
    )
  }

  @Suppress("DEPRECATION")
  private fun enableStrictMode() {
    // This gate applies on top of isDebug. StrictMode.setThreadPolicy affects only the calling
    // thread, here the one running runSyncInits, and logs and flashes the screen on disk writes or
    // network access there.
    if (!AppHolder.debugFlag.isEnabled) return
    StrictMode.setThreadPolicy(
      StrictMode.ThreadPolicy.Builder().detectDiskWrites()
        .detectNetwork()
        .penaltyLog().penaltyFlashScreen().build()
    )
  }

  /**
   * Blocks the caller's thread until all six steps return; the log then reports how long that
   * took.
   */
  private fun runSyncInits(context: Context) {
    val startTime = System.currentTimeMillis()

    runAllCollectingErrors(
      // Koin 初始化: app 最一開始的地方，必須同步，因為後面會接著要使用到 ServiceLocator.get()
      { KoinStarter.startKoin(context, false) },
      { requestPermissions(context) },
      { setupLogging(context) },
      { AppsFlyerInitHelper.initAppsFlyer(context) },
      { ElroDor.init(context) },
      { AnimationSpecValidatorHolder.initialize(hasAnimationPredicate) },
    )

    val endTime = System.currentTimeMillis()
    logDebugWithTag(
      "sync init finished: ${endTime - startTime} ms",
      "AppInitializeHelper"
    )
  }

  /**
   * Each value emitted by subscriptionChanges is forwarded to SubscriptionStatus.setSubscribed;
   * the subscription is neither stored nor disposed here.
   */
  private fun listenToSubscriptionState() {
    ServiceLocator.get<PurchaseRepository>()
      .subscriptionChanges
      .subscribe { SubscriptionStatus.setSubscribed(it) }
  }

  /**
   * Only the first call schedules initLibraries through subscribeIoCompletable; later calls return
   * immediately.
   */
  fun initOnce() {
    if (initialized) {
      return
    }
    initialized = true

    // This will be the 1st run. Let's initialize all.
    Completable.fromCallable { initLibraries() }
      .subscribeIoCompletable()
      .subscribe()
  }

  /**
   * There is no once-guard here, so each call repeats both phases. The sync work finishes before
   * the async job is scheduled, and that job's ServiceLocator lookups depend on this order.
   */
  fun initialize(context: Context) {
    // Ensure it's using application context instead of activity or service context.
    val appContext = context.applicationContext

    runSyncInits(appContext)
    runAsyncInitInBackground(appContext)
  }
}
