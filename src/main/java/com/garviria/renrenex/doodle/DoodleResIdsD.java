/*
 * Holds two int constants; the private constructor blocks instantiation.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsD {
  public static final int resIdA = 2131558473;
  public static final int resIdB = 2131558932;

  private DoodleResIdsD() { /* cannot be instantiated */ }
}
