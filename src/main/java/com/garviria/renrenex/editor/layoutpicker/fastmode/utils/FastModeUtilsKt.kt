/*
 * Helpers for fast-mode layout picking that build option streams with optional captured thumbnails
 * and report the auto picker opening. createOptionObservable may add a thumbnail copy, whose URI
 * comes from requestThumbnailPath asking the capture scheduler to render the collage.
 * sendOpenAutoPickerEvent runs trackOpenAutoPicker inside a Completable. That reads the experiment
 * and image analyzer from ServiceLocator and, for a one-scrap collage, blocks on ROI detection to
 * count face grid rects and check overlap before reporting.
 */
package com.garviria.renrenex.editor.layoutpicker.fastmode.utils

import com.garviria.renrenex.analytics.AnalyticsEvents
import com.garviria.renrenex.editor.layoutpicker.fastmode.CollageConfig
import com.garviria.renrenex.editor.layoutpicker.fastmode.LayoutOption
import com.garviria.renrenex.editor.layoutpicker.fastmode.gridalgo.FaceGridRects
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.CaptureCollageRequest
import com.garviria.renrenex.editor.widget.DrasaLorWidget
import com.garviria.renrenex.image.elrodor.UriScheme
import com.garviria.renrenex.imageanalyzer.FaceRegion
import com.garviria.renrenex.imageanalyzer.ImageAnalyzer
import com.garviria.renrenex.imageanalyzer.RoiResult
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.util.scaleToFit
import com.garviria.util.ServiceLocator
import com.garviria.util.model.hasOverlap
import com.garviria.util.rxutil.subscribeIoCompletable
import experiment.Experiment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle

/**
 * startWith makes the unchanged option arrive first; the thumbnail copy follows once capture
 * succeeds, and a capture error ends the stream after that first item.
 */
fun createOptionObservable(
  collageCaptureTaskPool: CaptureTaskScheduler,
  collageOption: LayoutOption,
  collectionIndex: Int,
  isGeneratingThumbnail: Boolean
): Observable<LayoutOption> {
  val collage = collageOption.collage
  return if (isGeneratingThumbnail) {
    requestThumbnailPath(collageCaptureTaskPool, collage, collectionIndex)
      .map { thumbnailUri ->
        LayoutOption.copyOption(collageOption,thumbUrl =  thumbnailUri)
      }.toObservable().startWith(collageOption)
  } else {
    // Emits the option once and completes, with no capture request.
    Observable.fromCallable { collageOption }
  }
}

/**
 * 根據提供的 ImageAnalyzer 與實驗設定，推斷當前 Auto Curation 的資料來源類型。
 */
private fun resolveCurationSource(
  imageAnalyzer: ImageAnalyzer,
  photoContextSuggestionConfig: Experiment
) : String {
  // The analyzer reports itself released while its image labelling is unavailable.
  val isAdapter = !imageAnalyzer.isReleased()
  val isVariantB = photoContextSuggestionConfig.isVariantB

  // Only both conditions together give "suggested"; variant B with a released analyzer gives
  // "manual_curated".
  return when {
    isVariantB && isAdapter -> "suggested"
    else -> "manual_curated"
  }
}

/**
 * priority receives collectionIndex from createOptionObservable, and size is the target handed to
 * scaleToFit for the capture dimensions.
 */
private fun requestThumbnailPath(
  captureTaskScheduler: CaptureTaskScheduler,
  collage: Collage, priority: Int,
  size: Int = 600,
): Single<String> {
  val fittingRatio = collage.size.scaleToFit(size)
  // The captured file's absolute path is turned into a FILE-scheme URI string.
  return captureTaskScheduler
    .dispatch(
      CaptureCollageRequest(
        collage = collage,
        width = fittingRatio.width,
        height = fittingRatio.height,
        folderName = "fastmode",
      ),
      priority = priority
    )
    .map { file -> UriScheme.FILE.buildUri(file.absolutePath) }
}

/**
 * Fire-and-forget: the returned Disposable is dropped, so the tracking cannot be cancelled once
 * started.
 */
fun AnalyticsEvents.sendOpenAutoPickerEvent(drasaLorWidget: DrasaLorWidget) {
  Completable.fromCallable {
    trackOpenAutoPicker(drasaLorWidget, this)
  }
    .subscribeIoCompletable()
    .subscribe()
}

private fun trackOpenAutoPicker(drasaLorWidget: DrasaLorWidget, analytics: AnalyticsEvents) {
  //In order to get value of A/B test, here we should init CollageConfig firstly
  //here we don't do the IO job since in this case it is not needed
  //The unwrapSuggestionConfig() function will get the value of A/B test

  val photoContextSuggestionConfigLazy = lazy {
    // Resolved only when unwrapSuggestionConfig reads value, just below.
    ServiceLocator.get<Experiment>("exp_template_suggestion")
  }

  val imageAnalyzer = ServiceLocator.get<ImageAnalyzer>()
  val photoCount = drasaLorWidget.collageWidget.scrapWidgets.size.toString()
  // Thumbnails are off because this config is only read for its scraps.
  val collageConfig = CollageConfig.create(drasaLorWidget = drasaLorWidget, isGeneratingThumbnail = false)
  val curationSource = resolveCurationSource(
    imageAnalyzer = imageAnalyzer,
    photoContextSuggestionConfig = photoContextSuggestionConfigLazy.unwrapSuggestionConfig()
  )

  // Multi-photo scenario: ROI analysis not possible
  if (collageConfig.scraps.size != 1) {
    // Collages with zero or several scraps report "0" ROIs and no overlap.
    analytics.openFastModePicker(
      input_scrap = photoCount,
      num_of_roi = "0",
      roi_overlap = false.toString(),
      template = curationSource,
    )
    return
  }

  // Single photo: perform face detection and grid layout analysis
  val scrapModel = collageConfig.scraps.first()
  val imageUrl = scrapModel.imageUrl

  //ROI checking
  val roiResult = if (imageUrl == null) {
    // A scrap without an imageUrl is treated as not ready, so nothing is reported.
    RoiResult.Pending("No url")
  } else {
    // blockingGet holds the calling thread until detectRoi returns.
    rxSingle {
      imageAnalyzer.detectRoi(imageUrl)
    }.blockingGet()
  }

  // If ROI not ready, nothing is reported
  if (roiResult !is RoiResult.Ready) {
    // Any result other than Ready, such as Pending, sends no event at all.
    return
  }

  // Only the third and fourth components, image size and ROIs, are used.
  val (_, _, imageSize, rois) = roiResult.metadata

  val faces = rois.filterIsInstance<FaceRegion>()
  // Same parameters as toRectList in RoiRectsKt, so both report the same rects for the same
  // metadata.
  val gridRects = FaceGridRects.computeRects(imageSize, faces, 7.0f, 0.003f, 1.0f, 0.0f)

  // The reported ROI count is the number of grid rects, not the raw face count.
  val faceCount = gridRects.size
  val hasFaceOverlap = gridRects.hasOverlap()

  analytics.openFastModePicker(
    input_scrap = photoCount,
    num_of_roi = faceCount.toString(),
    roi_overlap = hasFaceOverlap.toString(),
    template = curationSource,
  )
}

/**
 * Reading value triggers the ServiceLocator lookup on first use.
 */
private fun Lazy<Experiment>.unwrapSuggestionConfig() = value
