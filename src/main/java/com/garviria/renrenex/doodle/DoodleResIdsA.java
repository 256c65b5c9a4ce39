/*
 * Holds one int constant; the private constructor blocks instantiation.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsA {
  public static final int resId = 2131100437;

  private DoodleResIdsA() { /* cannot be instantiated */ }
}
