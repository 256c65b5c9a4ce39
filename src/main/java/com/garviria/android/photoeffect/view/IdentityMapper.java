/*
 * Lets flatMap in ImageCropView merge the stream of gesture sources into one stream of their
 * events by returning each source as the inner stream.
 */
package com.garviria.android.photoeffect.view;

import com.common.gesture.rx.GestureEventSource;

import io.reactivex.functions.Function;

// Passes each gesture source through unchanged so that it can be flattened.
final class IdentityMapper<T, R> implements Function {
    @Override
    public Object apply(Object o) {
        GestureEventSource source = (GestureEventSource) o;
        identity(source);
        return source;
    }

    public final GestureEventSource identity(GestureEventSource it) {
        return it;
    }

    /**
     * A single stateless shared instance serves every flatMap call.
     */
    public static final IdentityMapper INSTANCE;
    static {
        IdentityMapper identitymapper = new IdentityMapper();
        INSTANCE = identitymapper;
    }
}
