package billing;

import androidx.annotation.NonNull;

/**
 * Interface for the response listeners used for different api calls.
 */
public interface BillingClientStateListener {

    /**
     * Called when billing setup is complete.
     *
     * @param responseCode the result of the setup
     */
    void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult responseCode);

    /**
     * Called to notify that connection to billing service was lost.
     */
    void onBillingServiceDisconnected();

}
