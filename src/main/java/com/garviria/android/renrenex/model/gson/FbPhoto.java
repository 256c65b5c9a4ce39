package com.garviria.android.renrenex.model.gson;

/**
 * One photo of a Facebook album as the Graph API lists it: the full-size source, a thumbnail
 * picture and the source's size.
 */
public class FbPhoto {
  private final String sourceUrl;
  private final String thumbnailUrl;
  private final float width;
  private final float height;

  public FbPhoto(String sourceUrl, String thumbnailUrl, float width, float height) {
    this.sourceUrl = sourceUrl;
    this.thumbnailUrl = thumbnailUrl;
    this.width = width;
    this.height = height;
  }

  public String getSourceUrl() { return sourceUrl; }

  public String getThumbnailUrl() { return thumbnailUrl; }

  public float getWidth() { return width; }

  public float getHeight() { return height; }
}
