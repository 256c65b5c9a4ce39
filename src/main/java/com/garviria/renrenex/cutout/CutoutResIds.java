/*
 * Holds four named int constants in a class that cannot be instantiated, since its only
 * constructor is private.
 */
package com.garviria.renrenex.cutout;

public final class CutoutResIds {
  public static final int firstResId = 2131099673;
  public static final int secondResId = 2131099755;
  public static final int thirdResId = 2131100426;
  public static final int fourthResId = 2131100430;

  private CutoutResIds() { /* cannot be instantiated */ }
}
