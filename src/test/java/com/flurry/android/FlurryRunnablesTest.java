/*
 * Runs the c and e runnables against a fresh FlurryAgent under Robolectric. It checks, in order,
 * the messages logged under FlurryAgent.LOG_TAG, each naming a call, including one that appears
 * only after the main looper has run long enough.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryRunnablesTest {
    private FlurryAgent agent;
    private Context context;

    @Before
    public void setUp() {
        agent = new FlurryAgent();
        context = RuntimeEnvironment.getApplication();
        // These are static fields, so they are reset here to keep one test's values out of the
        // next.
        FlurryAgent.g = 1000;
        FlurryAgent.l = false;
        ShadowLog.clear();
    }

    @Test
    public void cSchedulesOAfterTheDelayUnlessItsFlagIsSet() {
        // With g at 1000, the test expects the first two calls at once and the third only when the
        // main looper reaches 1000 ms: 999 ms shows nothing new, and one more millisecond does.
        new c(agent, false, context).run();
        assertEquals(Arrays.asList("access$2600(" + agent + ")", "i()"), calls());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(2, calls().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("access$2500(" + agent + ", " + context + ")", calls().get(2));

        ShadowLog.clear();
        // Constructed with true, the same run logs only the first two calls, even after 1000 ms.
        new c(agent, true, context).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("access$2600(" + agent + ")", "i()"), calls());
    }

    @Test
    public void cAlsoCallsUbWhenLIsSet() {
        // With l set, a third call, U.b(), is expected right after the first two.
        FlurryAgent.l = true;
        new c(agent, true, context).run();
        assertEquals(Arrays.asList("access$2600(" + agent + ")", "i()", "U.b()"), calls());
    }

    @Test
    public void eCallsAccess2100OnlyWhileQ2IsFalse() {
        new e(agent, context, true).run();
        // Set between the two runs, so the second e logs no access$2100 call but still logs its
        // access$2200 call with false.
        agent.q_2 = true;
        new e(agent, context, false).run();

        assertEquals(Arrays.asList("access$2100(" + agent + ", " + context + ")", "access$2200(" + agent + ", " + context + ", true)",
                "access$2200(" + agent + ", " + context + ", false)"), calls());
    }

    private static List<String> calls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FlurryAgent.LOG_TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
