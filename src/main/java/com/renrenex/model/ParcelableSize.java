/*
 * Width-and-height pair that can travel through a Parcel and be read or written by Gson, with
 * value equality on both dimensions.
 */
package com.renrenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParcelableSize implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ParcelableSize> CREATOR = new Creator<ParcelableSize>() {
        @Override
        public ParcelableSize createFromParcel(Parcel in) {
            return new ParcelableSize(in);
        }

        @Override
        public ParcelableSize[] newArray(int size) {
            return new ParcelableSize[size];
        }
    };
    @Expose
    @SerializedName("width")
    private int width;
    @Expose
    @SerializedName("height")
    private int height;

    public ParcelableSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isSquare() {
        // A 0x0 size also counts as square.
        return this.width == this.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain ParcelableSize with
        // the same numbers.
        if (o == null || getClass() != o.getClass()) return false;

        ParcelableSize that = (ParcelableSize) o;

        if (width != that.width) return false;
        return height == that.height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        int result = width;
        // Example: a 3x4 size gives 31*3+4 = 97; this agrees with equals because both use only
        // width and height.
        result = 31 * result + height;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: width first, then
        // height.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ParcelableSize(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them; swapping these lines would
        // exchange width and height.
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
