/*
 * Holds three string resource IDs, assigned in a static block and read at runtime.
 */
package app.res.ids;

public final class StringResIds {
  private StringResIds() {}

  public static final int firstStringId;
  
  public static final int secondStringId;
  
  public static final int thirdStringId;

  static {
    firstStringId = 2131951677;
    secondStringId = 2131952501;
    thirdStringId = 2131952588;
  }
}
