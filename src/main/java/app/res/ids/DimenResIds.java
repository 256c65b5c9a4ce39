/*
 * Holds one dimension resource ID, assigned in a static block.
 */
package app.res.ids;

public final class DimenResIds {
  private DimenResIds() {}

  public static final int dimenId;

  static {
    dimenId = 2131165269;
  }
}
