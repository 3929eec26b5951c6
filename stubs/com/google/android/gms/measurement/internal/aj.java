/*
 * Stand-in for the Play-services measurement internal that the project's own
 * com/google/firebase/analytics/FirebaseAnalytics.java calls (aj.a(context).n()). It is not the real
 * library: one process-wide instance that hands out one FirebaseAnalytics, and nothing is
 * measured or sent.
 */
package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class aj {

    private static aj instance;

    private FirebaseAnalytics analytics;

    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    public synchronized FirebaseAnalytics n() {
        if (analytics == null) {
            analytics = new FirebaseAnalytics(this);
        }
        return analytics;
    }
}
