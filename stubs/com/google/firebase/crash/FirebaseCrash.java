/*
 * Stand-in for Firebase Crash Reporting's FirebaseCrash, which no registry serves. It is not the
 * real library: it has only the member the app calls, report(Throwable), and it only writes the
 * throwable to the log. No network.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable t) {
        Log.e("FirebaseCrash", "uncaught exception", t);
    }
}
