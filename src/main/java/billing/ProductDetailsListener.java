package billing;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Interface for the response listeners used for different api calls.
 */
public interface ProductDetailsListener {

    /**
     * Called to notify that the query has completed.
     *
     * @param responseCode The result of the query.
     * @param productDetailsList The product details returned by the query.
     */
    void onProductDetailsResponse(@NonNull com.android.billingclient.api.BillingResult responseCode, @NonNull List<com.android.billingclient.api.ProductDetails> productDetailsList);

}
