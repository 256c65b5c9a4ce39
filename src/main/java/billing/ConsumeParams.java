package billing;

import androidx.annotation.NonNull;

/**
 * Parameters for consuming a purchase.
 **/
public final class ConsumeParams {

    private String purchaseToken;

    /**
     * Creates and returns a builder object for {@link ConsumeParams}.
     */
    @NonNull
    public static ConsumeParamsBuilder newBuilder() {
        return new ConsumeParamsBuilder();
    }


    /**
     * Only the builder creates instances, so every instance has passed the null check in build().
     */
    private ConsumeParams() {
    }


    /**
     * Returns the purchase token.
     */
    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * A builder class for {@link ConsumeParams}.
     */
    public static final class ConsumeParamsBuilder {

        private String purchaseToken;

        private ConsumeParamsBuilder() {
        }

        /**
         * Returns a constructed {@link ConsumeParams} object.
         */
        @NonNull
        public ConsumeParams build() {
            // Only null is rejected; an empty token passes. Each build() makes a new object, so
            // later setPurchaseToken calls leave objects already built unchanged.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final ConsumeParams consumeParams = new ConsumeParams();
            consumeParams.purchaseToken = this.purchaseToken;
            return consumeParams;
        }

        /**
         * Sets purchase token in {@link ConsumeParams} object.
         *
         * @param purchaseToken purchase token. Required parameter
         */
        @NonNull
        public ConsumeParamsBuilder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

    }
}
