package com.garviria.android.renrenex.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garviria.android.renrenex.api.feed.FeedApi;
import com.garviria.android.renrenex.auth.PicAuth;
import com.garviria.android.renrenex.model.gson.CBCollagesResponse;

/**
 * Parcelable description of which collage feed to load: a loader type number plus an optional
 * payload.
 */
public class FeedLoaderProxy implements Parcelable {

    /**
     * The loader type
     */
    private final int loaderType;

    /**
     * Additional data for this loader, e.g. user id for user collage loaders
     */
    private final String payload;


    /**
     * construct the custom loader which doesn't require a payload
     *
     * @param loaderType loader type
     */
    public FeedLoaderProxy(int loaderType) {
        this.loaderType = loaderType;
        // This constructor skips validatePayload, so types 5 to 7 built here carry a null payload.
        this.payload = null;
    }

    /**
     * Types 5, 6 and 7 pass the payload to FeedApi as a user id, so they reject null or empty
     * payloads. Every other type accepts any payload, including null.
     */
    private void validatePayload(int loaderType, String payload) {
        switch (loaderType) {
            // user loaders
            case 5:
            case 6:
            case 7:
                if (TextUtils.isEmpty(payload)) {
                    throw new IllegalArgumentException("the user loader should include the user id in the payload");
                }
                return;
            default:
                return;
        }
    }

    /**
     * construct the custom loader
     *
     * @param loaderType loader type
     * @param payload    payload information for this loade, e.g. the user id
     */
    public FeedLoaderProxy(int loaderType, String payload) {
        validatePayload(loaderType, payload);

        this.loaderType = loaderType;
        this.payload = payload;
    }

    /**
     * Loads the collages for this loader type
     *
     * @return CBCollagesResponse the loaded collages
     * @throws Exception when there is an exception loading the collages
     */
    public CBCollagesResponse loadCollages() throws Exception {
        CBCollagesResponse response;

        // An unknown loader type is accepted at construction and only fails here, with
        // IllegalStateException.
        switch (loaderType) {
            case 1:
                response = FeedApi.getAllCollages();
                break;
            case 2:
                response = FeedApi.getSuggestedCollages();
                break;
            case 3:
                // requires a logged-in user
                if (PicAuth.getInstance().isLoggedIn()) {
                    response = FeedApi.getLibraryCollages();
                } else {
                    // Without a logged-in user the library feed fails with AuthException rather
                    // than sending a request.
                    throw new PicAuth.AuthException(1);
                }
                break;
            case 4:
                response = FeedApi.getFindPeopleCollages();
                break;
            case 5:
                response = FeedApi.getPopularCollages(payload);
                break;
            case 6:
                response = FeedApi.getLikedCollages(payload);
                break;
            case 7:
                response = FeedApi.getPublicLikedCollages(payload);
                break;
            default:
                throw new IllegalStateException("the default loader didn't support loading collage");
        }

        return response;
    }

    /**
     * This is the load method that loads the list for the feed view
     *
     * @param cacheKey the cache key
     * @return CBCollagesResponse the loaded collages
     * @throws Exception when there is an exception loading the collages
     */
    public CBCollagesResponse loadCollagesFor(String cacheKey) throws Exception {
        // A non-empty cacheKey bypasses the loader type entirely; only null or "" fall back to
        // loadCollages.
        if (TextUtils.isEmpty(cacheKey)) {
            return loadCollages();
        }

        return FeedApi.getCollagesFor(cacheKey);
    }

    /**
     * Reads in the same order writeToParcel writes: int, then string. Payload validation is not
     * repeated here.
     */
    protected FeedLoaderProxy(Parcel in) {
        loaderType = in.readInt();
        payload = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loaderType);
        dest.writeString(payload);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FeedLoaderProxy> CREATOR = new Parcelable.Creator<FeedLoaderProxy>() {
        @Override
        public FeedLoaderProxy createFromParcel(Parcel in) {
            return new FeedLoaderProxy(in);
        }

        @Override
        public FeedLoaderProxy[] newArray(int size) {
            return new FeedLoaderProxy[size];
        }
    };
}
