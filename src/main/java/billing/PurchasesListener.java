package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Interface for the response listeners used for different api calls.
 */
public interface PurchasesListener {

    /**
     * Called to notify that a purchases query has completed.
     *
     * @param billingResult The result of the query.
     * @param purchases     The list of purchases.
     */
    void onQueryPurchasesResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, @NonNull List<Purchase> purchases);

}
