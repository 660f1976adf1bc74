package com.flurry.android;

/**
 * Delayed follow-up posted by c; passes c's agent and context to access$2500.
 */
final class o implements Runnable {
    private c a;

    o(c parent) {
        this.a = parent;
    }

    @Override
    public final void run() {
        FlurryAgent.access$2500(this.a.b, this.a.a);
    }
}
