/*
 * Maps any error from a photo load to a placeholder PhotoInfo with an empty source and zero size,
 * so one failed load yields a value instead of failing the zip.
 */
package com.garviria.android.renrenex;

import com.garviria.android.renrenex.model.PhotoInfo;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class EmptyPhotoOnError<T, R>
  implements Function<Throwable, PhotoInfo>
{
  public static final EmptyPhotoOnError INSTANCE;

  static
  {
    EmptyPhotoOnError emptyPhotoOnError = new EmptyPhotoOnError();
    INSTANCE = emptyPhotoOnError;
  }

  public final PhotoInfo apply(Throwable throwable)
  {
    Intrinsics.checkParameterIsNotNull(throwable, "it");
    // CollageZipper later drops this entry because its width and height are zero.
    return new PhotoInfo("", 0, 0);
  }
}
