/*
 * A predicate that is true when a thumbnail equals an entry in the list it was given. The content
 * observer uses it with filterNot to keep only thumbnails absent from the previous list.
 */
package com.garviria.android.renrenex.repository;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ThumbnailContainsFilter extends Lambda implements Function1 {
    final List thumbnails;

    public final boolean check(CollageRepository.CollageThumbnail it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return thumbnails.contains(it);
    }

    @Override
    public Object invoke(Object o) {
        return check((CollageRepository.CollageThumbnail) o);
    }

    ThumbnailContainsFilter(List thumbnails) {
        super(1);
        this.thumbnails = thumbnails;
    }
}
