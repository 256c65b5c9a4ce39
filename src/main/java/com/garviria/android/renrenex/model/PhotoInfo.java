/*
 * Describes one photo by source URL, thumbnail URL and pixel size. It is read from JSON by field
 * name and passed through a Parcel. Identity rests on the source URL alone, so two instances with
 * different sizes or thumbnails still count as equal.
 */
package com.garviria.android.renrenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.shared.core.api.IPhotoInfo;

import com.garviria.android.renrenex.model.gson.FbPhoto;

import com.google.gson.annotations.SerializedName;

public class PhotoInfo implements IPhotoInfo, Parcelable {
  @SerializedName("url") private final String sourceUrl;
  @SerializedName("thumbnailUrl") private final String thumbnailUrl;

  @SerializedName("width") private int    width;
  @SerializedName("height") private int    height;

  public PhotoInfo(String imageUrl, int width, int height) {
    // Uses the image URL as its own thumbnail URL.
    this(imageUrl, imageUrl, width, height);
  }

  public PhotoInfo(String imageUrl, String thumbnailUrl, int width, int height) {
    this.sourceUrl = imageUrl;
    this.thumbnailUrl = thumbnailUrl;
    this.width = width;
    this.height = height;
  }

  public static PhotoInfo fromFbPhoto(FbPhoto photo) {
    // The photo's width and height are cast to int.
    return new PhotoInfo(photo.getSourceUrl(), photo.getThumbnailUrl(),
        (int) photo.getWidth(), (int) photo.getHeight());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means a subclass instance never equals a PhotoInfo, even when the
    // URLs match.
    if (o == null || getClass() != o.getClass()) return false;

    PhotoInfo photoInfo = (PhotoInfo) o;

    return sourceUrl.equals(photoInfo.sourceUrl);
  }

  @Override
  public int hashCode() {
    return sourceUrl.hashCode();
  }

  @Override
  public double getAspectRatio() {
    // Example: 1920 by 1080 gives 1.777… When either side is zero or negative it returns 0 instead
    // of dividing.
    return width > 0 && height > 0 ? (double) width / height : 0;
  }

  //===============
  // getter/setter
  //===============
  public int getHeight() { return height; }

  public int getWidth() { return width; }

  public void setHeight(float newValue) {
    // Drops the fractional part, so 99.9 becomes 99 and -0.5 becomes 0.
    height = (int) newValue;
  }

  public void setWidth(float newValue) {
    width = (int) newValue;
  }

  @Override
  public boolean isIntrinsicallySlotable() {
    return true;
  }

  @Override
  public String sourceUrl() { return sourceUrl; }

  @Override
  public String thumbnailUrl() { return thumbnailUrl; }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order (two strings, then width and height) must match the reads in the Parcel
    // constructor that subclasses also call.
    dest.writeString(this.sourceUrl);
    dest.writeString(this.thumbnailUrl);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
  }

  protected PhotoInfo(Parcel in) {
    this.sourceUrl = in.readString();
    this.thumbnailUrl = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
  }

  public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
    @Override
    public PhotoInfo createFromParcel(Parcel source) {
      return new PhotoInfo(source);
    }

    @Override
    public PhotoInfo[] newArray(int size) {
      return new PhotoInfo[size];
    }
  };
}
