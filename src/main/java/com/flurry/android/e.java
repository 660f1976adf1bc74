/*
 * When run, calls FlurryAgent.access$2100 with the agent and context only if the agent's q_2 is
 * false. It then calls access$2200 with the agent, context and flag on every run.
 */
package com.flurry.android;

import android.content.Context;

final class e implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean flag;

    e(FlurryAgent flurryAgent, Context context, boolean flag) {
        this.agent = flurryAgent;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (!this.agent.q_2) {
            FlurryAgent.access$2100(this.agent, this.context);
        }
        FlurryAgent.access$2200(this.agent, this.context, this.flag);
    }
}
