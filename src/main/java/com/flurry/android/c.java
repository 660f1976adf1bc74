/*
 * When run, calls FlurryAgent.access$2600 and i() on the held agent. Unless flag is set, it
 * schedules an o on the agent's n after FlurryAgent.g, and it calls U.b() when FlurryAgent.l is
 * true.
 */
package com.flurry.android;

import android.content.Context;

final class c implements Runnable {
    final FlurryAgent b;
    final Context a;
    private boolean flag;

    c(FlurryAgent flurryAgent, boolean flag, Context context) {
        this.b = flurryAgent;
        this.flag = flag;
        this.a = context;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2600(this.b);
        this.b.i();
        if (!this.flag) {
            this.b.n.postDelayed(new o(this), FlurryAgent.g);
        }
        if (FlurryAgent.l) {
            this.b.U.b();
        }
    }
}
