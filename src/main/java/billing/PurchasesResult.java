/*
 * Pairs a billing result with an untyped purchases list; both are fixed in the constructor and the
 * getters hand back the same references, so a null list stays null.
 */
package billing;

import java.util.List;

public final class PurchasesResult {

    private final com.android.billingclient.api.BillingResult billingResult;
    private final List purchases;

    public PurchasesResult(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final com.android.billingclient.api.BillingResult getBillingResult() {
        return billingResult;
    }

    public final List getPurchases() {
        return purchases;
    }
}
