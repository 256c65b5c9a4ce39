/*
 * Immutable load outcome built only through its factories: forValue sets hasValue, forCachedValue
 * sets hasCachedValue, and forError sets neither but stores the error.
 */
package result;

import androidx.annotation.Nullable;

/**
 * A generic class that holds a value with its loading status.
 */
public final class LoadResult<B> {
    /**
     * Both flags are false and there is no error, so forError(null) yields a result that looks the
     * same as this one.
     */
    public static final LoadResult<Object> EMPTY = new LoadResult<>(false, false, null, null);

    public final boolean hasValue;

    public final boolean hasCachedValue;

    @Nullable
    public final B value;

    @Nullable
    public final Throwable error;

    private LoadResult(boolean hasValue, boolean hasCachedValue, @Nullable B value, @Nullable Throwable error) {
        this.hasValue = hasValue;
        this.hasCachedValue = hasCachedValue;
        this.value = value;
        this.error = error;
    }

    public static <B> LoadResult<B> forError(@Nullable Throwable error) {
        return new LoadResult<B>(false, false, null, error);
    }

    /**
     * The value may still be null here, so check hasValue rather than the value.
     */
    public static <B> LoadResult<B> forValue(@Nullable B value) {
        return new LoadResult<>(true, false, value, null);
    }

    public static <B> LoadResult<B> forCachedValue(@Nullable B value) {
        return new LoadResult<>(false, true, value, null);
    }
}
