package org.welnofen.lib.propeller.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Propeller SDK Google Cloud Messaging utilities
 * 
 */
final class PropellerSDKGCMUtil {
    private static final String SHARED_PREFERENCES_NAME_QUALIFIER = ".psdkgcm";

    /**
     * Sets cached int
     * 
     * @param context
     * @param key
     * @param value
     * @return true if shared preference has been stored; false otherwise
     */
    static boolean setCachedInt(Context context, String key, Integer value) {
        boolean success = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A stored 0 cannot be told apart from a missing key, so writing 0 over a missing key
        // commits nothing and returns false.
        int currentValue = sharedPreferences.getInt(key, 0);
        if (value == null) {
            if (currentValue != 0) {
                success = sharedPreferences.edit().remove(key).commit();
            }
        } else {
            // Skips the write when the value is unchanged, so false here also means "already
            // stored", not only failure.
            if (value != currentValue) {
                success = sharedPreferences.edit().putInt(key, value).commit();
            }
        }

        return (success);
    }

    /**
     * Sets cached string
     * 
     * @param context
     * @param key
     * @param value
     * @return true if shared preference has been stored; false otherwise
     */
    static boolean setCachedString(Context context, String key, String value) {
        boolean success = false;

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String currentValue = sharedPreferences.getString(key, null);
        if (value == null) {
            if (currentValue != null) {
                success = sharedPreferences.edit().remove(key).commit();
            }
        } else {
            // Unequal covers a missing key too, since equals against null is false.
            if (!value.equals(currentValue)) {
                success = sharedPreferences.edit().putString(key, value).commit();
            }
        }

        return (success);
    }

    /**
     * Gets cached int
     * 
     * @param context
     * @param key
     * @return value if available; 0 otherwise
     */
    static Integer getCachedInt(Context context, String key) {
        return (getSharedPreferences(context).getInt(key, 0));
    }

    /**
     * Gets cached string
     * 
     * @param context
     * @param key
     * @return value if available; null otherwise
     */
    static String getCachedString(Context context, String key) {
        return (getSharedPreferences(context).getString(key, null));
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // The file name is the package name plus the qualifier, in private mode, so each app gets
        // its own file.
        return (context.getSharedPreferences(context.getPackageName() + SHARED_PREFERENCES_NAME_QUALIFIER, Context.MODE_PRIVATE));
    }
}
