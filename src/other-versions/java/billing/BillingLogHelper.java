/*
 * Builds logging payloads and shortens exception text for them. Each method catches failures,
 * passes them to T_2.n under the "BillingLogger" tag and returns null, so callers must handle
 * null. The event payload fills an S2_2 from a billing result, nests it in a K2_2 with a response
 * code, and builds that. The response payload only sets a request type code and an optional
 * broadcast action.
 */
package billing;

import com.android.billingclient.api.a_2;
import com.google.android.gms.internal.play_billing.B_2;
import com.google.android.gms.internal.play_billing.K2_2;
import com.google.android.gms.internal.play_billing.M2_2;
import com.google.android.gms.internal.play_billing.O2_2;
import com.google.android.gms.internal.play_billing.R2_2;
import com.google.android.gms.internal.play_billing.S2_2;
import com.google.android.gms.internal.play_billing.T_2;
import com.google.android.gms.internal.play_billing.U2_2;
import com.google.android.gms.internal.play_billing.W2_2;
import com.google.android.gms.internal.play_billing.b3_2;

/**
 * Helper class for billing client logging.
 */
public abstract class BillingLogHelper {
    /**
     * Constants for logging.
     */
    public static final int DEFAULT_CODE = BillingEventListener.INITIAL_VALUE;
    /**
     * This is an upper bound on the returned length; longer text is cut, not rejected.
     */
    private static final int MAX_ERR_LEN = 40;

    /**
     * Truncate the exception info to its class name and message, at most 40 characters.
     */
    public static String truncateException(Exception ex)
    {
        // A null exception gives null without logging anything.
        if(ex == null)
            return null;
        try
        {
            // Joins the simple class name and the message as passed through B_2.b, separated by a
            // colon.
            String str = ex.getClass().getSimpleName() + ":" + B_2.b(ex.getMessage());
            // Reading the field initializes the class.
            int unused = T_2.a;
            // For example, a 52-character string keeps its first 40 characters, and a 40-character
            // one is returned whole.
            return str.length() <= MAX_ERR_LEN ? str : str.substring(0, MAX_ERR_LEN);
        }
        catch(Throwable th)
        {
            // Any Throwable raised while building the text ends here, and the method falls through
            // to return null.
            T_2.n("BillingLogger", "Unable to get truncated exception info", th);
        }
        return null;
    }

    /**
     * Create the payload of a billing event with specific parameters.
     */
    public static M2_2 createEventPayload(
            U2_2 g2Type,
            int responseCode,
            a_2 billingResult,
            String debugMessage,
            b3_2 broadcastAction
    ) {
        try
        {
            S2_2 g2 = W2_2.F();
            g2.t(billingResult.c());
            g2.q(billingResult.a());
            // A zero value is left unset on the payload.
            if(billingResult.b() != 0)
                g2.r(billingResult.b());
            if(g2Type != null)
                g2.s(g2Type);
            if(debugMessage != null)
                g2.o(debugMessage);
            K2_2 event = M2_2.H();
            event.q(g2);
            event.t(responseCode);
            // An unspecified action is left off the payload. A null action throws inside the try
            // block, so the method returns null.
            if(!broadcastAction.equals(b3_2.BROADCAST_ACTION_UNSPECIFIED))
                event.o(broadcastAction);
            return (M2_2)event.k();
        }
        catch(Throwable th)
        {
            T_2.n("BillingLogger", "Unable to create logging payload", th);
        }
        return null;
    }

    /**
     * Create the payload of a billing event with general parameters.
     */
    public static R2_2 createResponsePayload(
            int requestTypeCode,
            b3_2 broadcastAction
    ) {
        // Catches only Exception, unlike createEventPayload, so an Error thrown here reaches the
        // caller.
        try {
            O2_2 response = R2_2.F();
            response.s(requestTypeCode);
            // A null broadcastAction fails this check, so the method logs the failure and returns
            // null.
            if(!broadcastAction.equals(b3_2.BROADCAST_ACTION_UNSPECIFIED))
                response.o(broadcastAction);
            return (R2_2)response.k();
        }
        catch(Exception ex)
        {
            T_2.n("BillingLogger", "Unable to create logging payload", ex);
        }
        return null;
    }
}
