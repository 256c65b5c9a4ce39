/*
 * Holds four int constants with consecutive values; the private constructor keeps the class from
 * being instantiated.
 */
package com.garviria.renrenex.doodle;

public final class DoodleResIdsF {
  public static final int resIdA = 2131952011;
  public static final int resIdB = 2131952012;
  public static final int resIdC = 2131952013;
  public static final int resIdD = 2131952014;

  private DoodleResIdsF() { /* cannot be instantiated */ }
}
