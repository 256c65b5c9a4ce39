/*
 * Holds one int constant; the private constructor blocks instantiation.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsE {
  public static final int resId = 2131886086;

  private DoodleResIdsE() { /* cannot be instantiated */ }
}
