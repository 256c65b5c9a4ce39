/*
 * Generic holder that keeps one image payload of type T in a final field, plus two shared
 * sentinels: an invalid image carrying Kotlin Unit and an empty image carrying 0, reachable
 * through the Companion getter.
 */
package com.garviria.common;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class CBImage<T> {
    public static final Companion Companion = new Companion(null);
    /**
     * Anonymous subclasses, so each sentinel has a runtime class of its own, distinct from plain
     * CBImage.
     */
    public static final CBImage<Unit> INVALID_IMAGE = new CBImage<Unit>(Unit.INSTANCE) {};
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

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
