/*
 * Holds three dimension resource ids as integer constants, with a private constructor so the class
 * is never instantiated.
 */
package app.resources;

// Dimension resource ids.
public final class DimenResources {
  public static final int dimenFirst = 2131166287;

  public static final int dimenSecond = 2131166289;

  public static final int dimenThird = 2131166290;

  private DimenResources() {
  }
}
