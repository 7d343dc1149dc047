/*
 * Declares eleven abstract logging callbacks over imported payload types, plus two static fields
 * that are set up when the interface is initialized. Interface fields initialize in textual order,
 * so broadcastsRegistered runs registerBroadcastActions before INITIAL_VALUE takes its value of 0.
 */
package billing;

import com.google.android.gms.internal.play_billing.F3_2;
import com.google.android.gms.internal.play_billing.J3_2;
import com.google.android.gms.internal.play_billing.M2_2;
import com.google.android.gms.internal.play_billing.O_2;
import com.google.android.gms.internal.play_billing.R2_2;
import com.google.android.gms.internal.play_billing.Z2_2;
import com.google.android.gms.internal.play_billing.b3_2;

public interface BillingEventListener {
    /**
     * Exists so that the registration call runs during interface initialization; the field itself
     * only records the true that call returns.
     */
    static boolean broadcastsRegistered = registerBroadcastActions();

    static int initialValue() {
        return 0;
    }

    static boolean registerBroadcastActions()
    {
        // Passes three pairs to O_2.c in one call, each a broadcast action string followed by its
        // b3_2 constant.
        O_2.c(
                "com.android.vending.billing.PURCHASES_UPDATED", b3_2.PURCHASES_UPDATED_ACTION,
                "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", b3_2.LOCAL_PURCHASES_UPDATED_ACTION,
                "com.android.vending.billing.ALTERNATIVE_BILLING", b3_2.ALTERNATIVE_BILLING_ACTION
        );
        return true;
    }
    /**
     * This is not a compile-time constant because it comes from a method call, so another class
     * reading it, as BillingLogHelper does for DEFAULT_CODE, initializes this interface and
     * triggers the registration above.
     */
    static final int INITIAL_VALUE = initialValue();

    public abstract void logEventAt(M2_2 m2, int i, long l, boolean flag);
    public abstract void logEvent(M2_2 m2);
    public abstract void logSettings(Z2_2 payload);
    public abstract void logError(R2_2 r2, int i);
    public abstract void logFlow(F3_2 payload);
    public abstract void logTimed(R2_2 r2, long l, boolean flag);
    public abstract void logTimedEvent(M2_2 m2, long l, boolean flag);
    public abstract void logResult(R2_2 r2);
    public abstract void logDetail(J3_2 payload);
    public abstract void logCountedEvent(M2_2 m2, int i, long l);
    public abstract void logCount(M2_2 m2, int i);
}
