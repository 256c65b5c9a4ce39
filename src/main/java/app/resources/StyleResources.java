/*
 * Holds two style resource ids as integer constants; the private constructor blocks creating
 * instances.
 */
package app.resources;

// Style resource ids.
public final class StyleResources {
  public static final int styleFirst = 2132017784;

  public static final int styleSecond = 2132017786;

  private StyleResources() {
  }
}
