/*
 * Turns the zipped results of several photo loads into one collage. The non-PhotoInfo entries in
 * the array are skipped, and only photos with a valid source URL and non-zero width and height are
 * kept. A collage of the default size is then created and the kept photos are added to it. The
 * class holds no state, so the single shared INSTANCE serves every zip.
 */
package com.garviria.android.renrenex;

import com.garviria.android.renrenex.config.Defaults;
import com.garviria.android.renrenex.model.Collage;
import com.garviria.android.renrenex.model.PhotoInfo;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import lib.core.domain.util.CollageFactory;
import lib.core.util.UrlValidator;

final class CollageZipper<T, R>
  implements Function<Object[], Collage>
{
  public static final CollageZipper INSTANCE;

  static
  {
    CollageZipper collageZipper = new CollageZipper();
    INSTANCE = collageZipper;
  }

  public final Collage apply(Object[] array)
  {
    Intrinsics.checkParameterIsNotNull(array, "array");
    Iterable values = k.a0.f_2.q(array);

    List photoInfos = new ArrayList();
    for (Iterator valueIterator = values.iterator(); valueIterator.hasNext();) {
      Object value = valueIterator.next();
      // Entries that are not PhotoInfo are ignored rather than cast, so a stray value cannot throw
      // here.
      if ((value instanceof PhotoInfo)) {
        photoInfos.add((PhotoInfo)value);
      }
    }
    List validPhotoInfos = new ArrayList();

    // Keep only photos with a valid source and a non-zero size.
    for (Iterator infoIterator = photoInfos.iterator(); infoIterator.hasNext();) {
      PhotoInfo info = (PhotoInfo)infoIterator.next();
      // The placeholder from EmptyPhotoOnError has an empty source and a 0x0 size, so the
      // zero-size test drops every failed load.
      if ((UrlValidator.isValid(info.sourceUrl())) && (info.getWidth() != 0) && (info.getHeight() != 0)) {
        validPhotoInfos.add(info);
      }
    }
    // The collage is created even when no photo survives; addPhotos then gets an empty list.
    Collage collage = CollageFactory.createCollage(Defaults.defaultWidth(), Defaults.defaultHeight());
    CollageFactory.addPhotos(validPhotoInfos, collage);
    return collage;
  }
}
