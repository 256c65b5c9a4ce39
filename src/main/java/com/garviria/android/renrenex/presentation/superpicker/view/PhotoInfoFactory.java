/*
 * Supplies a Collage from CollageFactory.create, using the default size for both dimensions. The
 * class is stateless, so the shared INSTANCE can be reused freely.
 */
package com.garviria.android.renrenex.presentation.superpicker.view;

import com.garviria.android.renrenex.model.Collage;
import com.garviria.android.renrenex.util.Defaults;

import k.g0.d.k_2;

import lib.collage.core.factory.CollageFactory;

final class PhotoInfoFactory extends k_2<Collage> implements k.g0.c.a<Collage> {
  public static final PhotoInfoFactory INSTANCE = new PhotoInfoFactory();

  @Override
  public final Collage invoke() {
    return CollageFactory.create(Defaults.getDefaultSize(), Defaults.getDefaultSize());
  }

  PhotoInfoFactory() {
    super(0);
  }
}
