/*
 * Packs billing outcomes and integer codes into event messages from the Play Billing library, each
 * made by creating a builder, setting fields on it and building it.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfj;

/**
 * Builds log events from billing results.
 */
public final class BillingLogHelper {
    /**
     * Fills an inner builder with two values read from result and with operationId, then places
     * that builder and resultCode in the outer event before building it.
     */
    public static zzfb createResultEvent(int operationId, int resultCode, BillingResult result) {
        com.google.android.gms.internal.play_billing.zzfa eventBuilder = zzfb.u();
        com.google.android.gms.internal.play_billing.zzfh resultBuilder = zzfj.t();

        resultBuilder.l(result.b());
        resultBuilder.k(result.a());
        resultBuilder.m(operationId);

        eventBuilder.k(resultBuilder);
        eventBuilder.m(resultCode);

        return (zzfb) eventBuilder.f();
    }

    public static com.google.android.gms.internal.play_billing.zzff createCodeEvent(int errorCode) {
        com.google.android.gms.internal.play_billing.zzfe errorCodeBuilder = zzff.t();
        errorCodeBuilder.l(errorCode);
        return (zzff) errorCodeBuilder.f();
    }
}
