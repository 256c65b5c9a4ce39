/*
 * Image wrapper whose payload is a raw byte array.
 */
package com.garviria.common;

public final class GifImage extends CBImage<byte[]> {
    public GifImage(byte[] data) {
        super(data);
    }
}
