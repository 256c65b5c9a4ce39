/*
 * Defines the Koin module for scrap capture and scrap drawing resources. Factory entries build a
 * new object on each request, while single entries build one per Koin container. The two capture
 * tasks take collageId and renderMode as positional parameters. They use collageId as the backup
 * path and forward it as the parameter for resolving their scrap widget factory. The shared
 * highlight and border resources are built once from the Android context's resources.
 */
package com.garviria.renrenex.collageview.di

import com.garviria.renrenex.collageview.capture.CaptureTask
import com.garviria.renrenex.collageview.capture.ScrapPrefetchTask
import com.garviria.renrenex.editor.protocol.CaptureTaskScheduler
import com.garviria.renrenex.editor.protocol.RenderMode
import com.garviria.renrenex.editor.protocol.ScrapCaptureProtocol
import com.garviria.renrenex.collageview.CollageView
import com.garviria.renrenex.collageview.WidgetViewFactory
import com.garviria.renrenex.collageview.TransparentTealHighlightResource
import com.garviria.renrenex.collageview.ImageScrapViewResource
import com.garviria.renrenex.collageview.ScrapBorderResource
import com.garviria.renrenex.collageview.VideoScrapViewResource
import android.graphics.Rect
import android.graphics.Typeface
import com.garviria.renrenex.google_beta.R
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import org.koin.android.ext.koin.androidContext
import com.garviria.renrenex.image.elrodor.ResourcerManager
import io.reactivex.Scheduler
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val captureModule = module {
  // Callers must pass parametersOf(collageId, renderMode) in this order, because the lambda
  // destructures the parameters by position.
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

  // The scrap views of one collage view (CollageViewPresenter), with its loader, scheduler and mode.
  factory { (collageView: CollageView, resourcerManager: ResourcerManager, renderScheduler: Scheduler, renderMode: RenderMode) ->
    WidgetViewFactory(get(), collageView, resourcerManager, renderScheduler, renderMode)
  }

  // The teal outline and fill the native scrap views (NativeScrapViewFactory) draw around a highlighted scrap.
  single {
    // Multiplying by density turns the two widths into pixels, for example 4 and 8 at density 2.
    val density = androidContext().resources.displayMetrics.density
    val teal = ContextCompat.getColor(androidContext(), R.color.primary_teal)
    // setAlphaComponent gives the fill the same teal at an alpha of 0x33, which is 51 out of 255.
    TransparentTealHighlightResource(2 * density, 4 * density, teal, ColorUtils.setAlphaComponent(teal, 0x33))
  }

  // The border and drop shadow that the scrap views (ImageScrapView, VideoScrapView, the native scraps) draw.
  single {
    // The !! throws if the drawable cannot be loaded. getPadding then copies the drawable's
    // padding into inset.
    val shadow = ContextCompat.getDrawable(androidContext(), R.drawable.scrap_shadow)!!
    val inset = Rect().also { shadow.getPadding(it) }
    ScrapBorderResource(androidContext().resources.getDimensionPixelSize(R.dimen.scrap_border_width), shadow, inset)
  }
  // This is a factory, so each request builds a new ImageScrapViewResource from a resolved
  // dependency.
  factory { ImageScrapViewResource(get()) }
  factory {
    // The video icon drawable is loaded anew for each instance, and !! throws if it is missing.
    VideoScrapViewResource(ContextCompat.getDrawable(androidContext(), R.drawable.icon_output_video)!!, Typeface.DEFAULT, get())
  }
}
