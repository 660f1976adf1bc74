package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import junit.framework.AssertionFailedError;

import org.junit.Test;

public class PropellerSDKTest extends PropellerSDKTestBase {

    @Test
    public void initializeSendsAppRunAndRefusesReinitializing() throws Exception {
        PropellerSDK sdk = initialize(null);

        Map<String, String> event = awaitEvent("event", "App run");
        assertNotNull(event);
        assertEquals("game-1", event.get("gameID"));
        assertEquals("device-1", event.get("deviceID"));
        assertEquals("Android", event.get("os"));

        PropellerSDK.initialize("game-2", "secret-2");
        PropellerSDK.useSandbox();
        assertSame(sdk, PropellerSDK.instance());
        assertSame(PropellerSDKEnvironment.DEBUG, sdk.getEnvironment());
    }

    @Test
    public void initializeRefusesAnEmptyGameId() {
        assertThrows(AssertionFailedError.class, () -> PropellerSDK.initialize("", "secret-1"));
    }
}
