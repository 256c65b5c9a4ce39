/*
 * Holds one int constant; the private constructor blocks instantiation.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsC {
  public static final int resId = 2131427411;

  private DoodleResIdsC() { /* cannot be instantiated */ }
}
