package com.flurry.android;

import android.content.Context;

/**
 * Runnable that calls access$2100 only while q_2 is false, then always calls access$2200 with the
 * context and flag.
 */
final class e implements Runnable {
    private FlurryAgent c;
    private Context a;
    private boolean b;

    e(FlurryAgent flurryAgent, Context context, boolean flag) {
        this.c = flurryAgent;
        this.a = context;
        this.b = flag;
    }

    @Override
    public final void run() {
        if (!this.c.q_2) {
            FlurryAgent.access$2100(this.c, this.a);
        }
        FlurryAgent.access$2200(this.c, this.a, this.b);
    }
}
