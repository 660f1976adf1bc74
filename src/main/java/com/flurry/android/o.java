/*
 * When run, calls FlurryAgent.access$2500 with the parent c's agent and context.
 */
package com.flurry.android;

final class o implements Runnable {
    private c parent;

    o(c parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2500(this.parent.b, this.parent.a);
    }
}
