/*
 * Gathers a required uri and name, fixed in the package-private constructor, plus an optional
 * label set through a chaining setter, and passes itself to MessengerShareContent when built.
 */
package uri;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UriRequestBuilder {

    @NonNull
    private final Uri uri;

    @Nullable
    private String label;

    @Nullable
    private Uri fallbackUri;

    @NonNull
    private final String name;

    UriRequestBuilder(
            @NonNull Uri uri,
            @NonNull String name
    ) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * Each call hands this builder to a new MessengerShareContent.
     */
    public MessengerShareContent build() {
        return new MessengerShareContent(this);
    }

    @Nullable
    public Uri getFallbackUri() {
        return fallbackUri;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public UriRequestBuilder setLabel(String label) {
        this.label = label;
        return this;
    }
}
