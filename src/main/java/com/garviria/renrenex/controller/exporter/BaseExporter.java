/*
 * Base for exporters that turn an ExportParam into a File. It decodes a watermark bitmap once at
 * construction, and applyOverlay stamps it onto images at the width percentage the param gives.
 */
package com.garviria.renrenex.controller.exporter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.File;

import com.garviria.util.android.AppHolder;
import com.garviria.widget.util.WatermarkMaker;

public abstract class BaseExporter {

  protected final ExportParam source;
  protected final ExportProgressListener settings;

  private final Bitmap defaultBitmap;

  public BaseExporter(ExportParam source, ExportProgressListener settings) {
    this.source = source;
    // createDefaultBitmap runs inside this constructor before settings is assigned, so an override
    // cannot rely on settings or on subclass fields.
    this.defaultBitmap = createDefaultBitmap();
    this.settings = settings;
  }

  protected Bitmap createDefaultBitmap() {
    return BitmapFactory.decodeResource(AppHolder.getAppContext().getResources(), WatermarkMaker.getWatermarkResId());
  }

  public abstract File export() throws ExportException, InterruptedException;

  @NonNull
  public Bitmap getDefaultBitmap() {
    return defaultBitmap;
  }

  final Bitmap applyOverlay(Bitmap bitmap) {
    return WatermarkMaker.addWatermark(bitmap, defaultBitmap, source.getWatermarkWidthPercentage());
  }

  class ExportException extends Exception {

    ExportException(Throwable e) {
      super(e);
    }
  }
}
