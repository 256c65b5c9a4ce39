/*
 * DataHolder specialisation that wraps an Android Bitmap as its data.
 */
package com.garviria.renrenex.common.model

import android.graphics.Bitmap

class BitmapHolder(data: Bitmap): DataHolder<Bitmap>(data)
