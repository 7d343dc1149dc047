package com.google.android.gms.internal.auth;

import android.net.Uri;

public abstract class A_2 {
    public static final B.a_2 a = new B.a_2();

    // Returns the cached content URI for the auth account package; the argument is not used
    public static synchronized Uri a(String str) {
        Uri uri;
        // Same monitor as the synchronized method, so re-entry is harmless. The first call parses
        // and stores the Uri; later calls return that same instance.
        synchronized (A_2.class) {
            B.a_2 cache = a;
            uri = (Uri) cache.get("com.google.android.gms.auth_account");
            if (uri == null) {
                uri = Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode("com.google.android.gms.auth_account"));
                cache.put("com.google.android.gms.auth_account", uri);
            }
        }
        return uri;
    }
}
