/*
 * Receives Google Cloud Messaging callbacks and hands them on to PropellerSDK. A registration ID
 * is stored as the SDK's notification token, unregistering clears that token, and each message is
 * passed to handleGCMNotification with an intent for PropellerSDKGCMActivity and the two
 * notification icons. initialize fills the static fields and also saves the icon ID and launch
 * class name in shared preferences. When a static field is empty, as it is after the process
 * restarts, its getter reloads the value from those preferences.
 */
package org.welnofen.lib.propeller.gcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKUtil;

/**
 * Propeller SDK Google Cloud Messaging intent service
 * 
 */
public final class PropellerSDKGCMIntentService extends GCMBaseIntentService {
    /**
     * Keys under which initialize saves values, read back by the lazy getters.
     */
    private static final String SHARED_PREFERENCES_KEY_ICON = "icon";
    private static final String SHARED_PREFERENCES_KEY_LAUNCH_CLASS = "launch_class";

    /**
     * A one-element array returned by getSenderIds; initialize writes its only slot.
     */
    private static String[] sSenderIds = new String[1];
    private static int sSmallIconResId;
    private static Bitmap sLargeIconBitmap;
    private static Class<?> sLaunchClass;

    @Override
    protected void onRegistered(Context context, String registrationId) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "onRegistered() called with registrationId: " + registrationId);
        PropellerSDK.setNotificationToken(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        PropellerSDKUtil.log(
                PropellerSDKUtil.LogLevel.INFO, "onUnregistered() called with registrationId: " + registrationId);
        // A null token clears the registration that onRegistered stored.
        PropellerSDK.setNotificationToken(null);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        
        if (bundle == null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "onMessage() called");
        } else {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "onMessage() called with data" + bundle.toString());
        }

        // The icons come through the lazy getters, so notifications still get icons when the
        // message arrives before initialize has run in this process.
        PropellerSDK.handleGCMNotification(context, intent, new Intent(context, PropellerSDKGCMActivity.class),
                getSmallIconResId(context), getLargeIconBitmap(context));
    }
    
    @Override
    public void onError(Context context, String errorId) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "onError() called with errorId: " + errorId);
    }
    
    @Override
    public boolean onRecoverableError(Context context, String errorId) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "onRecoverableError() called with errorId: " + errorId);
        // Logs the error, then leaves the retry decision to the base class.
        return(super.onRecoverableError(context, errorId));
    }

    @Override
    protected String[] getSenderIds(Context context) {
        return sSenderIds;
    }

    public static void initialize(Context context, String senderId, int smallIconResId, Class<?> launchClass) {
        sSenderIds[0] = senderId == null ? "" : senderId;
        sSmallIconResId = smallIconResId;
        // Runs after the small icon ID is set so that the decode uses it; a bitmap decoded earlier
        // is kept rather than replaced.
        sLargeIconBitmap = getLargeIconBitmap(context);
        sLaunchClass = launchClass;

        // cache data so that it will be available in case of process death
        PropellerSDKGCMUtil.setCachedInt(context, SHARED_PREFERENCES_KEY_ICON, smallIconResId);
        // Only the class name is saved; getLaunchClass turns it back into a class with
        // Class.forName.
        PropellerSDKGCMUtil.setCachedString(context, SHARED_PREFERENCES_KEY_LAUNCH_CLASS, launchClass.getName());
    }

    private static int getSmallIconResId(Context context) {
        // Zero means not yet set in this process; getCachedInt also returns 0 when nothing was
        // saved.
        if (sSmallIconResId == 0) {
            sSmallIconResId = PropellerSDKGCMUtil.getCachedInt(context, SHARED_PREFERENCES_KEY_ICON);
        }

        return sSmallIconResId;
    }

    private static Bitmap getLargeIconBitmap(Context context) {
        if (sLargeIconBitmap == null) {
            int smallIconResId = getSmallIconResId(context);
            // The large icon is decoded from the small icon's resource. An ID of 0 or less leaves
            // it null, so the next call tries again.
            sLargeIconBitmap = smallIconResId <= 0 ? null : BitmapFactory.decodeResource(context.getResources(),
                    smallIconResId);
        }

        return sLargeIconBitmap;
    }

    static Class<?> getLaunchClass(Context context) {
        if (sLaunchClass == null) {
            String launchClassName = PropellerSDKGCMUtil.getCachedString(context, SHARED_PREFERENCES_KEY_LAUNCH_CLASS);
            
            try {
                // On failure the field stays null and null is returned, so every later call looks
                // the class up again.
                sLaunchClass = Class.forName(launchClassName);
            } catch (ClassNotFoundException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "No class found for launch class");
                return null;
            }
        }

        return sLaunchClass;
    }
}
