/*
 * Stand-in for the analytics agent (com.flurry.android.FlurryAgent) behind the runnables c, e and o,
 * which no registry serves: exactly the members they use, each call logged under the tag
 * "FlurryAgent". Its handler n runs on the main looper.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FlurryAgent {
    static final String LOG_TAG = "FlurryAgent";

    /** Delay in ms before c's follow-up o runs. */
    static long g = 10000;

    /** When set, c also calls U.b(). */
    static boolean l;

    final Handler n = new Handler(Looper.getMainLooper());

    final Reporter U = new Reporter();

    boolean q_2;

    static final class Reporter {
        void b() {
            Log.i(LOG_TAG, "U.b()");
        }
    }

    void i() {
        Log.i(LOG_TAG, "i()");
    }

    static void access$2100(FlurryAgent agent, Context context) {
        Log.i(LOG_TAG, "access$2100(" + agent + ", " + context + ")");
    }

    static void access$2200(FlurryAgent agent, Context context, boolean flag) {
        Log.i(LOG_TAG, "access$2200(" + agent + ", " + context + ", " + flag + ")");
    }

    static void access$2500(FlurryAgent agent, Context context) {
        Log.i(LOG_TAG, "access$2500(" + agent + ", " + context + ")");
    }

    static void access$2600(FlurryAgent agent) {
        Log.i(LOG_TAG, "access$2600(" + agent + ")");
    }
}
