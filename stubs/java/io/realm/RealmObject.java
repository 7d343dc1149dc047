// Stand-in for Realm (its native library is built for Android devices and does not load here).
package io.realm;

public abstract class RealmObject implements RealmModel {}
