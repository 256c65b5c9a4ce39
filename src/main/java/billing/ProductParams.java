package billing;

import androidx.annotation.NonNull;

/**
 * Parameters holding a product type.
 **/
public final class ProductParams {

    /**
     * The product type (required).
     */
    private final String productType;

    /**
     * The type is read from the builder once and kept in a final field, so later builder changes
     * do not reach built objects.
     */
    ProductParams(ProductParamsBuilder builder) {
        this.productType = ProductParamsBuilder.getProductType(builder);
    }

    /**
     * Creates and returns a builder object for {@link ProductParams}.
     */
    @NonNull
    public static ProductParamsBuilder newBuilder() {
        return new ProductParamsBuilder();
    }

    /**
     * Returns the product type.
     */
    @NonNull
    public final String getProductType() {
        return productType;
    }

    /**
     * A builder class for {@link ProductParams}.
     */
    public static class ProductParamsBuilder {

        private String productType;

        /**
         * Instances come only from newBuilder().
         */
        private ProductParamsBuilder() {
        }

        /**
         * Returns a constructed {@link ProductParams} object.
         */
        @NonNull
        public ProductParams build() {
            // Only null is rejected; an empty type string is accepted. Each call returns a new
            // object, so one builder can produce several.
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductParams(this);
        }

        /**
         * Sets the product type.
         *
         * @param productType type of product in {@link ProductParams} object.
         */
        @NonNull
        public ProductParamsBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        static String getProductType(ProductParamsBuilder skuDetailsParamsBuilder) {
            return skuDetailsParamsBuilder.productType;
        }
    }
}
