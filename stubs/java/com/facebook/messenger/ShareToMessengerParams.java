package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for ShareToMessengerParams of the Facebook Messenger SDK (com.facebook.android:messenger,
 * not served by the registry): the media to share to Messenger, built with newBuilder.
 */
public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;
    public final String metaData;

    private ShareToMessengerParams(Builder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
        this.metaData = builder.metaData;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {
        private final Uri uri;
        private final String mimeType;
        private String metaData;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public Builder setMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
