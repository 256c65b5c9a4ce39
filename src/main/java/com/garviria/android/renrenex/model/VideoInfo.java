/*
 * Extends the photo description with a duration in milliseconds and a flag for whether the video
 * is output as an image. It formats the duration as clock text and adds its two fields to the
 * Parcel after the parent's fields. Equality and aspect ratio come from the parent.
 */
package com.garviria.android.renrenex.model;

import android.os.Parcel;

import f.i.e.y.SerializedName;

public final class VideoInfo extends PhotoInfo {
  /**
   * A dedicated nested class instance serves as the Parcel creator for this type.
   */
  public static final CREATOR CREATOR = new CREATOR(null);
  @SerializedName("duration") private long duration;
  /**
   * The constructor never sets this, so it starts false until setOutputAsImage is called.
   */
  @SerializedName("isOutputAsImage") private boolean isOutputAsImage;

  public VideoInfo(String url, String thumbUrl, int width, int height, long duration) {
    super(url, thumbUrl, width, height);
    this.duration = duration;
  }

  public final String getDurationText() {
    // Example: 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s, so the text is "1:02:05".
    // 65,000 ms gives "1:05" because the hour part is left out when it is zero.
    long durationInSeconds = duration / 1000;
    long hours = durationInSeconds / 60 / 60;
    long minutes = (durationInSeconds % (60 * 60)) / 60;
    long seconds = durationInSeconds % 60;
    if (hours != 0) {
      return String.format("%d:%02d:%02d", hours, minutes, seconds);
    } else {
      return String.format("%d:%02d", minutes, seconds);
    }
  }

  //==========================
  // getter/setter
  //==========================
  public final long getDuration() { return this.duration; }

  public  final boolean isOutputAsImage() {
    return this.isOutputAsImage;
  }

  public final void setOutputAsImage(boolean outputAsImage) {
    this.isOutputAsImage = outputAsImage;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields must come first, because the Parcel constructor calls super(parcel)
    // before reading duration and the flag.
    super.writeToParcel(dest, flags);
    dest.writeLong(this.duration);
    dest.writeByte((byte)(this.isOutputAsImage ? 1 : 0));
  }

  public VideoInfo(Parcel parcel) {
    super(parcel);
    this.duration = parcel.readLong();
    this.isOutputAsImage = parcel.readByte() != (byte)0;
  }

  public static final class CREATOR implements Creator<VideoInfo> {
    private CREATOR() {
    }

    public VideoInfo createFromParcel(Parcel parcel) {
      return new VideoInfo(parcel);
    }

    public VideoInfo[] newArray(int size) {
      return new VideoInfo[size];
    }

    public CREATOR(k.g0.d.DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
