package app.shared.core.api;

/**
 * A picked photo as the collage sees it: where it comes from, its thumbnail, its shape, and
 * whether it can fill a grid slot by itself.
 */
public interface IPhotoInfo {
  /** Width over height; 0 when the size is unknown. */
  double getAspectRatio();

  boolean isIntrinsicallySlotable();

  String sourceUrl();

  String thumbnailUrl();
}
