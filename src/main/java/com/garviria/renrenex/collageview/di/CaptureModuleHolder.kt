package com.garviria.renrenex.collageview.di

import com.garviria.renrenex.collageview.capture.CaptureTask
import com.garviria.renrenex.collageview.capture.ScrapPrefetchTask
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.protocol.ScrapCaptureProtocol
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Both are factories, so every lookup builds a new task.
 */
val captureModule = module {
  // Callers must pass collageId and then renderMode in this order, and the same collageId selects
  // the scrapWidgetFactory.
  factory<CaptureTaskScheduler> { (collageId: String, renderMode: RenderMode) ->
    CaptureTask(
      context = get(),
      fileUtil = get(),
      backupPath = collageId,
      scrapWidgetFactory = get { parametersOf(collageId) },
      renderMode = renderMode
    )
  }

  factory<ScrapCaptureProtocol> { (collageId: String, renderMode: RenderMode) ->
    ScrapPrefetchTask(
      context = get(),
      backupPath = collageId,
      scrapWidgetFactory = get { parametersOf(collageId) },
      renderMode = renderMode
    )
  }
}
