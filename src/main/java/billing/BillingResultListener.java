package billing;

import androidx.annotation.NonNull;

/**
 * Interface for the response listeners used for different api calls.
 */
public interface BillingResultListener {

    /**
     * Called with the result of an operation.
     *
     * @param billingResult the result
     */
    void onBillingResult(@NonNull com.android.billingclient.api.BillingResult billingResult);

}
