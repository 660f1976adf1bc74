/*
 * Collects static helpers for the SDK. The main part is a logging chain that puts the calling
 * class, method and line, read from the current thread's stack, in front of each message. The rest
 * are small conversions (Base64 to bitmap, dips to pixels, URI to base and path), a preconfigured
 * HTTP client, notification posting and clearing, and package and task queries. The log overloads
 * lead into two workers: the Throwable form builds a text and hands it to the String form, which
 * asks getLogString for the caller prefix. Each overload passes a frame offset one larger than it
 * received, so the same outside caller is reported whichever overload is entered.
 */
package org.welnofen.lib.propeller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.RequestLogger;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropellerSDKUtil {

    public static enum HttpRequestMethod {
        DELETE,
        GET,
        POST,
        PUT
    }
    public static enum LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG,
        VERBOSE
    }

    /**
     * Fixed number of leading stack-array frames that getLogString skips before the caller offset
     * is applied.
     */
    private static final int PSDK_LOG_STACK_TRACE_DEPTH_OFFSET = 3;

    public static final String PSDK_LOG_TAG = "PropellerSDK";

    /**
     * The offset of 1 counts this method's own frame, so the frame reported is whoever called this
     * overload.
     */
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, Throwable throwable) {
        return log(logLevel, null, throwable, null, 1);
    }
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, Throwable throwable, final String message) {
        return log(logLevel, null, throwable, message, 1);
    }
    /**
     * A helper that wraps this method passes its own extra frame count as offset, so its caller is
     * reported instead of the helper.
     */
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, Throwable throwable, final String message, final int offset) {
        return log(logLevel, null, throwable, message, offset+1);
    }
    /**
     * Returns false and logs nothing when throwable is null. The text is the exception's simple
     * class name, then its message and the extra message, each on its own line when non-empty;
     * e.g. an IOException with message "closed" and extra "retrying" gives three lines:
     * "IOException", "closed", "retrying".
     */
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, String logTag, Throwable throwable, final String message, final int offset) {
        boolean result = false;

        if (throwable != null) {
            String messageText = "";
            messageText += throwable.getClass().getSimpleName();

            String exceptionMessage = throwable.getMessage();
            if (!TextUtils.isEmpty(exceptionMessage)) {
                messageText += "\n";
                messageText += exceptionMessage;
            }
            if (!TextUtils.isEmpty(message)) {
                messageText += "\n";
                messageText += message;
            }

            result = log(logLevel, logTag, messageText, offset+1);
        }
        return result;
    }
    public static boolean log(PropellerSDKUtil.LogLevel logLevel) {
        return log(logLevel, null, 1);
    }
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, final String message) {
        return log(logLevel, message, 1);
    }
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, final String message, final int offset) {
        return log(logLevel, (String)null, message, offset+1);
    }
    /**
     * Returns false when logLevel is null or no stack frame could be read, and true once the text
     * has been written; a null or empty tag falls back to PSDK_LOG_TAG.
     */
    public static boolean log(PropellerSDKUtil.LogLevel logLevel, String logTag, final String message, final int offset) {
        boolean result = false;

        if (logLevel != null) {
            if (TextUtils.isEmpty(logTag)) logTag = PropellerSDKUtil.PSDK_LOG_TAG;

            // offset+1 counts this method's frame so getLogString still lands on the original
            // caller.
            String messageText = getLogString(message, offset+1);
            if (messageText != null) {
                switch (logLevel) {
                    case DEBUG:
                        Log.d(logTag, messageText);
                        break;
                    case ERROR:
                        Log.e(logTag, messageText);
                        break;
                    case INFO:
                        Log.i(logTag, messageText);
                        break;
                    case VERBOSE:
                        Log.v(logTag, messageText);
                        break;
                    case WARN:
                        Log.w(logTag, messageText);
                        break;
                }
                result = true;
            }
        }
        return result;
    }
    public static String getLogString(final String message) {
        return PropellerSDKUtil.getLogString(message, 1);
    }
    public static String getLogString(final String message, final int offset) {
        // Negative offsets are clamped to zero. Trace: log(LogLevel.INFO, "x") passes 1, then 2,
        // then 3 to getLogString, so the depth becomes 3 + 3 = 6.
        int currentDepth = (offset < 0 ? 0 : offset);
        currentDepth += PropellerSDKUtil.PSDK_LOG_STACK_TRACE_DEPTH_OFFSET;

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length == 0) return null;

        // An offset past the end of the stack is clamped to the last frame instead of indexing out
        // of range.
        if (currentDepth >= elements.length) currentDepth = elements.length - 1;
        StackTraceElement element = elements[currentDepth];
        String methodName = element.getMethodName();
        // skip synthetic frames (accessors, inner classes)
        while (methodName.contains("$")) {
            if (currentDepth >= elements.length) {
                currentDepth = elements.length - 1;
                break;
            }
            // Each step moves one frame further out, toward the caller of the frame whose name
            // held '$'.
            currentDepth++;
            element = elements[currentDepth];
            methodName = element.getMethodName();
        }

        // The package is stripped, so "a.b.Foo" becomes "Foo"; the result looks like
        // "Foo.bar:(42)", followed by the message on the next line when it is non-empty.
        String className = element.getClassName();
        int lastIndex = className.lastIndexOf('.');
        if (lastIndex != -1) className = className.substring(lastIndex+1);
        int lineNumber = element.getLineNumber();

        String outText = "";
        outText += className;
        outText += ".";
        outText += methodName;
        outText += ":(";
        outText += lineNumber;
        outText += ")";

        if (!TextUtils.isEmpty(message)) {
            outText += "\n";
            outText += message;
        }

        return outText;
    }
    /**
     * Returns null for a null or empty string; otherwise decodes with Base64.DEFAULT and lets
     * BitmapFactory parse the bytes, which yields null when they are not a decodable image.
     */
    public static Bitmap getBitmapFromBase64String(String value) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(value)) {
            byte[] image = Base64.decode(value, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }

        return bitmap;
    }
    /**
     * Each overload unwraps one level (context to resources to display metrics) and returns -1
     * when that level is null.
     */
    public static float dipsToPx(Context context, float dips) {
        return (context == null ? -1 : PropellerSDKUtil.dipsToPx(context.getResources(), dips));
    }
    public static float dipsToPx(Resources resources, float dips) {
        return (resources == null ? -1 : PropellerSDKUtil.dipsToPx(resources.getDisplayMetrics(), dips));
    }
    /**
     * Negative dips also give -1. Otherwise the result is dips scaled by the display density, e.g.
     * 10 dips at density 2.0 gives 20.0 pixels.
     */
    public static float dipsToPx(DisplayMetrics metrics, float dips) {
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        return (metrics == null || dips < 0 ? -1 : TypedValue.applyDimension(unit, dips, metrics));
    }
    /**
     * context must be non-null. Returns false and logs a warning when there is no active network
     * or it is not connected. Calling the three-argument log directly with 1 skips one more frame
     * than log(level, message) would, so the warning names the caller of this method.
     */
    public static boolean hasNetworkConnection(Context context) {
        boolean result = true;

        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            result = false;
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "No active network connection found", 1);
        }

        return result;
    }
    public static String getBaseUrl(Uri uri) {
        String baseUrl = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getEncodedAuthority();
            baseUrl = "";
            if (scheme != null) {
                baseUrl += scheme;
                baseUrl += "://";
            }
            if (host != null) baseUrl += host;
        }

        return baseUrl;
    }
    /**
     * Rebuilds the decoded path from its segments, each with a leading slash, e.g. segments "a"
     * and "b" give "/a/b". No segments give an empty string and a null URI gives null; the query
     * and any trailing slash are not kept.
     */
    public static String getUrlPath(Uri uri) {
        String urlPath = null;

        if (uri != null) {
            urlPath = "";
            List<String> segments = uri.getPathSegments();
            for (String segment : segments) {
                urlPath += "/";
                urlPath += segment;
            }
        }

        return urlPath;
    }
    public static AsyncHttpClient getHttpClient(String baseUrl) {
        AndroidHttpClient httpClient = new AndroidHttpClient(baseUrl);
        // Connection and read timeouts are 30 seconds each, and up to 3 retries are allowed.
        httpClient.setConnectionTimeout(30 * 1000);
        httpClient.setReadTimeout(30 * 1000);
        httpClient.setMaxRetries(3);

        // Unless the default debug mode is enabled, the request logger is replaced with one that
        // reports logging as disabled and drops every message, request and response.
        if (!PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            httpClient.setRequestLogger(new RequestLogger() {
                public boolean isLoggingEnabled() {
                    return false;
                }
                public void log(String message) {/* no op */}
                public void logRequest(HttpURLConnection uc, Object content) throws IOException {/* no op */}
                public void logResponse(HttpResponse res) {/* no op */}
            });
        }

        return httpClient;
    }
    /**
     * Always returns true. The notification cancels itself when tapped and uses all default sound,
     * vibration and lights. It carries the package name as tag with id 0, so each new post
     * replaces the previous one, and clearNotifications removes it with the same pair.
     */
    public static boolean postNotification(Context context, Intent intent, int iconResId, String tickerText, Bitmap largeIcon, String contentTitle, String contentText, int number) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setTicker(tickerText);
        mBuilder.setSmallIcon(iconResId);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setNumber(number);
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        if (intent != null) {
            // Request code 0 and flags 0; tapping the notification starts the given activity
            // intent.
            PendingIntent activeIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(activeIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(context.getPackageName(), 0, mBuilder.build());

        return true;
    }
    public static void clearNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(context.getPackageName(), 0);
    }
    /**
     * Returns false when there is no activity service or no running tasks. With topActivity true
     * only the first task in the returned list is checked; otherwise any task whose top activity
     * belongs to this package counts. Package names are compared case-insensitively.
     */
    public static boolean isApplicationRunning(Context context, boolean topActivity) {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            if (!tasks.isEmpty()) {
                String findPackageName = context.getPackageName();
                if (topActivity) {
                    String currentActivityPackageName = tasks.get(0).topActivity.getPackageName();
                    result = currentActivityPackageName.equalsIgnoreCase(findPackageName);
                } else {
                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        String currentActivityPackageName = task.topActivity.getPackageName();
                        if (currentActivityPackageName.equalsIgnoreCase(findPackageName)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
    /**
     * Returns 0 and logs an error when the package's info cannot be found.
     */
    public static int getApplicationIconResId(Context context) {
        int icon = 0;

        String packageName = context.getPackageName();
        ApplicationInfo info = PropellerSDKUtil.getApplicationInfo(context, packageName);

        if (info == null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "Unable to retrieve the application icon for "+packageName);
        } else {
            icon = info.icon;
        }

        return icon;
    }
    /**
     * Returns null instead of throwing when no installed package has this name.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        ApplicationInfo info = null;

        PackageManager manager = context.getPackageManager();
        try {
            info = manager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            /* ignore this, information will be null */
        }

        return info;
    }
    /**
     * Returns null for a null array. Null elements are skipped and duplicates collapse, e.g. ("a",
     * null, "a") gives a set holding only "a".
     */
    public static <T> Set<T> arrayToSet(T... elements) {
        Set<T> result = null;
        if (elements != null) {
            result = new HashSet<T>();
            for (T element : elements) {
                if (element != null) result.add(element);
            }
        }
        return result;
    }
    /**
     * Uses setBackgroundDrawable below API level 16 (Jelly Bean) and setBackground from there on;
     * the lint suppression covers the newer call.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View view, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }
    /**
     * Logs at INFO the versionName of the package the context belongs to. If that package cannot
     * be found, it logs a WARN carrying the exception instead.
     */
    public static void logSDKVersion(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            PropellerSDKUtil.log(
                PropellerSDKUtil.LogLevel.INFO,
                "Propeller SDK version "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            PropellerSDKUtil.log(
                PropellerSDKUtil.LogLevel.WARN,
                nameNotFoundException,
                "Problem getting the SDK version number");
        }
    }

}
