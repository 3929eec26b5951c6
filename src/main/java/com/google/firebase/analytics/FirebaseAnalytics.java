/*
 * Wraps a delegate that the constructor requires to be non-null, throwing otherwise; getInstance
 * builds nothing itself and returns whatever aj.a(context).n() yields for the given context.
 */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.measurement.internal.aj;

public final class FirebaseAnalytics {
    private final aj delegate;

    public static class Listener {
    }

    public static class Options {
    }

    public static class Params {
    }

    public FirebaseAnalytics(aj delegate) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return aj.a(context).n();
    }
}
