/*
 * Wraps one WebPhoto read from the "collage" JSON key so that it can be checked and passed through
 * a Parcel. isValid accepts it only when the photo exists and has both a non-empty id and a
 * non-empty url.
 */
package com.garviria.android.renrenex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garviria.android.renrenex.model.gson.WebPhoto;

import f.i.e.y.SerializedName;

public class CBCollageStructResponse implements Parcelable {
  @SerializedName("collage") private WebPhoto collage;

  public WebPhoto getCollage() { return collage; }

  public boolean isValid() {
    return collage != null &&
           !TextUtils.isEmpty(collage.getId()) &&
           !TextUtils.isEmpty(collage.getUrl());
  }

  public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The photo is written with flags 0 and read back using WebPhoto's class loader in the Parcel
    // constructor.
    dest.writeParcelable(this.collage, 0);
  }

  public CBCollageStructResponse() {}

  private CBCollageStructResponse(Parcel in) {
    this.collage = in.readParcelable(WebPhoto.class.getClassLoader());
  }

  public static final Creator<CBCollageStructResponse> CREATOR = new Creator<CBCollageStructResponse>() {
    public CBCollageStructResponse createFromParcel(Parcel source) {
      return new CBCollageStructResponse(source);
    }

    public CBCollageStructResponse[] newArray(int size) {
      return new CBCollageStructResponse[size];
    }
  };
}
