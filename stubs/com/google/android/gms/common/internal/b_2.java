/*
 * Stand-in for Play services' Preconditions.checkNotNull, under the name the project's own
 * com/google/firebase/analytics/FirebaseAnalytics.java calls it by. It is not the real library.
 */
package com.google.android.gms.common.internal;

public class b_2 {

    public static <T> T a(T ref) {
        if (ref == null) {
            throw new NullPointerException();
        }
        return ref;
    }
}
