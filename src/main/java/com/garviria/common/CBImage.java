package com.garviria.common;

import k.g0.d.g_2;
import k.y;

public class CBImage<T> {
    public static final Companion Companion = new Companion(null);
    public static final CBImage<y> INVALID_IMAGE = new CBImage<y>(y.a) {};
    private static final CBImage<Integer> EMPTY_IMAGE = new CBImage<Integer>(0) {};
    private final T data;

    public CBImage(T data) {
        this.data = data;
    }

    public final T getData() {
        return data;
    }

    public static final class Companion {
        private Companion() {
        }

        public final CBImage<Integer> getEMPTY_IMAGE() {
            return CBImage.EMPTY_IMAGE;
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
