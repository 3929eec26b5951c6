/*
 * Stand-in for Play services' Preconditions, with the one method (checkNotNull) that the project's
 * own com/google/firebase/analytics/FirebaseAnalytics.java calls. It is not the real library.
 */
package com.google.android.gms.common.internal;

public class Preconditions {

    public static <T> T checkNotNull(T ref) {
        if (ref == null) {
            throw new NullPointerException();
        }
        return ref;
    }
}
