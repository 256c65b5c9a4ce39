package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Interface for the response listeners used for different api calls.
 */
public interface PurchaseHistoryListener {

    /**
     * Called with the result of a purchases request.
     *
     * @param billingResult          Result of operation.
     * @param purchaseHistoryRecords Purchases, may be null.
     */
    void onPurchaseHistoryResponse(@NonNull com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchaseHistoryRecords);

}
