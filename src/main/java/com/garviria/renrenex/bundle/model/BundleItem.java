package com.garviria.renrenex.bundle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a sticker or background bundle: its file, its thumbnail and its place in the
 * bundle. Subclasses keep the pixel size.
 */
public abstract class BundleItem implements Parcelable {

    private final String imagePath;
    private final String thumbnailPath;
    private int order;

    protected BundleItem(String imagePath, String thumbnailPath) {
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BundleItem(Parcel parcel) {
        imagePath = parcel.readString();
        thumbnailPath = parcel.readString();
        order = parcel.readInt();
    }

    /**
     * A sticker is an image item that is never tiled.
     */
    public static BundleItem fromSticker(String filePath, String thumbPath) {
        return new BundleImageItem(filePath, thumbPath, false);
    }

    public String sourceUrl() {
        return imagePath;
    }

    public String thumbnailUrl() {
        return thumbnailPath;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setWidth(int value);

    public abstract void setHeight(int value);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(thumbnailPath);
        dest.writeInt(order);
    }
}
