/*
 * Picks and runs one collage request from an int type code with an optional payload string, and
 * can be passed between components as a Parcelable. load switches on the type to call
 * PicApiHelper, and loadById falls back to it when no collage id is given. Types 5 to 7 need a
 * non-empty payload, which the per-user requests receive.
 */
package com.garviria.renrenex.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garviria.renrenex.api.exception.PicAuthException;
import com.garviria.renrenex.api.model.CBCollagesResponse;
import com.garviria.renrenex.util.network.PicApiHelper;

import session.PicUserSession;

/**
 * Load specific types of the collage
 */
public class CollageLoader implements Parcelable{

  private final int type;
  private final String payload;

  public CollageLoader(int type) {
    this.type = type;
    payload = null;
  }

  public CollageLoader(int type, String payload) {
    // Fails fast for types 5, 6 and 7 with a null or empty payload; other types accept any
    // payload, including null.
    this.validateArgs(type, payload);
    this.type = type;
    this.payload = payload;
  }

  /**
   * Must read in the order writeToParcel writes, the int first and then the string.
   */
  protected CollageLoader(Parcel in) {
    type = in.readInt();
    payload = in.readString();
  }

  public static final Creator<CollageLoader> CREATOR = new Creator<CollageLoader>() {
    @Override
    public CollageLoader createFromParcel(Parcel in) {
      return new CollageLoader(in);
    }

    @Override
    public CollageLoader[] newArray(int size) {
      return new CollageLoader[size];
    }
  };

  private void validateArgs(int type, String payload) {
    switch (type) {
      case 5:
      case 6:
      case 7:
        if (TextUtils.isEmpty(payload)) {
          throw new IllegalArgumentException("the user loader should include the user id in the payload");
        }
    }
  }


  public CBCollagesResponse load() throws Exception {
    switch (type) {
      case 1:
        return PicApiHelper.getTopTrendingCollages();
      case 2:
        return PicApiHelper.getForYouCollages();
      case 3:
        // Type 3 needs a signed-in session; otherwise PicAuthException with code 1 is thrown
        // before any request is made.
        if (PicUserSession.getInstance().isLoggedIn()) {
          return PicApiHelper.getSubscriptionCollages();
        } else {
          throw new PicAuthException(1);
        }
      case 4:
        return PicApiHelper.getUploadSummaryCollages();
      case 5:
        return PicApiHelper.getUserPublishedCollages(payload);
      case 6:
        return PicApiHelper.getUserDraftCollages(payload);
      case 7:
        return PicApiHelper.getUserRemixedCollages(payload);
      default:
        // Any type outside 1 to 7, such as 0, ends here.
        throw new IllegalStateException("the default loader didn't support loading collage");
    }
  }

  public CBCollagesResponse loadById(String collageId) throws Exception {
    // A null or empty id falls back to load, so with type 1 this returns the top trending
    // collages.
    if (TextUtils.isEmpty(collageId)) {
      return load();
    }
    return PicApiHelper.getCollages(collageId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeString(payload);
  }
}
