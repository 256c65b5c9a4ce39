/*
 * Holds two color resource ids as integer constants; the private constructor blocks creating
 * instances.
 */
package app.resources;

// Color resource ids.
public final class ColorResources {
  public static final int colorFirst = 2131100426;

  public static final int colorSecond = 2131100430;

  private ColorResources() {
  }
}
