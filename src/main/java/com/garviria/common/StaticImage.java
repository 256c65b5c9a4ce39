/*
 * Image wrapper whose payload is an Android Bitmap.
 */
package com.garviria.common;

import android.graphics.Bitmap;

public final class StaticImage extends CBImage<Bitmap> {
    public StaticImage(Bitmap data) {
        super(data);
    }
}
