/*
 * Accepts only classes assignable to C0_2. For those, it returns a W0_2 by calling m(3, null,
 * null) on what C0_2.b gives for the class.
 */
package com.google.android.gms.internal.auth;

public final class A0_2 implements X0_2 {
    /**
     * Single shared instance, which b() also returns.
     */
    public static final A0_2 a = new A0_2();

    public static A0_2 b() {
        return a;
    }

    @Override
    public final boolean a(Class messageType) {
        return C0_2.class.isAssignableFrom(messageType);
    }

    @Override
    public final W0_2 zzb(Class messageType) {
        String name;
        // Same test as a(Class), so an unsupported class fails with IllegalArgumentException
        // before any lookup.
        if (!C0_2.class.isAssignableFrom(messageType)) {
            name = messageType.getName();
            throw new IllegalArgumentException("Unsupported message type: ".concat(String.valueOf(name)));
        }
        try {
            // Operation 3 yields the message info of the given message type
            return (W0_2) C0_2.b(messageType.asSubclass(C0_2.class)).m(3, null, null);
        } catch (Exception e) {
            // Any failure in the lookup or the cast is rethrown as a RuntimeException that names
            // the class and keeps the original as its cause.
            name = messageType.getName();
            throw new RuntimeException("Unable to get message info for ".concat(String.valueOf(name)), e);
        }
    }
}
