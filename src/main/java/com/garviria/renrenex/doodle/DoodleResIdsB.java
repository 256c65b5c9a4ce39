/*
 * Holds two int constants; the private constructor blocks instantiation.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsB {
  public static final int resIdA = 2131230965;
  public static final int resIdB = 2131231503;

  private DoodleResIdsB() { /* cannot be instantiated */ }
}
