/*
 * Holds one color resource ID, assigned in a static block.
 */
package app.res.ids;

public final class ColorResIds {
  private ColorResIds() {}

  public static final int colorId;

  static {
    colorId = 2131100433;
  }
}
