package org.welnofen.lib.propeller.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.welnofen.lib.propeller.PropellerSDKUtil;

/**
 * Propeller SDK push notification activity: opened by a tapped notification, it starts the game's
 * launch class with the notification's extras and finishes.
 */
public final class PropellerSDKGCMActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a launch class the notification opens nothing; the error is logged and the
        // activity still finishes.
        Class<?> launchClass = PropellerSDKGCMIntentService.getLaunchClass(this);

        if (launchClass == null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "No launch class to open for the notification");
        } else {
            Intent launchIntent = new Intent(this, launchClass);
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                launchIntent.putExtras(extras);
            }

            startActivity(launchIntent);
        }

        // Reached on both paths, so this activity is never left open.
        finish();
    }
}
