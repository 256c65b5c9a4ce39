/*
 * Holds one layout resource ID, assigned in a static block.
 */
package app.res.ids;

public final class LayoutResIds {
  private LayoutResIds() {}

  public static final int layoutId;

  static {
    layoutId = 2131427331;
  }
}
