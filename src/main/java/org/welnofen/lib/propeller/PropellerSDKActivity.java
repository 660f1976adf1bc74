package org.welnofen.lib.propeller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.welnofen.lib.propeller.PropellerSDKResult.State;
import org.welnofen.lib.propeller.PropellerSDKUtil.LogLevel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * The activity containing a Propeller HTML 5 experience. This activity is the primary component used internally by
 * Propeller. It must be defined within a mobile app's <B>AndroidManifest.xml</B> file.
 */
public class PropellerSDKActivity extends Activity {

    // The intent 'extra' items passed to this activity
    static public final String INTENT_EXTRA_PSDK_RESULT = ".intent_extra_psdk_result";
    static public final String INTENT_EXTRA_PSDK_URL = ".intent_extra_psdk_url";
    static public final String INTENT_EXTRA_PSDK_PARAMS = ".intent_extra_psdk_params";
    static public final String INTENT_EXTRA_PSDK_LAUNCH_ACTION = ".intent_extra_psdk_launch_action";
    static public final String INTENT_EXTRA_PSDK_VOLUME_CONTROL_STREAM = ".intent_extra_psdk_volume_control_stream";

    // The set of parameter keys used when launching the SDK
    private static Set<String> sLaunchServerUrlParamKeys;

    // Store the reference to the integration package's resources used to configure the UI
    private PropellerSDKResources mResources;

    // Store a reference to the retrieved game URL for this activity
    private Uri mServerUrl;

    // Store the Intent parameter used for this activity instance
    private ParameterMap mServerUrlParams;

    // Store the launch action identifier passed to this activity
    private Integer mLaunchActionId;

    // Store the reference to the activity's top-level content view
    private View mContentView;

    // Store the reference to the progress dialog instance for when the user is executing a social media action
    private ProgressDialog mProgressDialog;

    // Whitelist related member variables
    private List<Bundle> mWhitelist;

    // Internet connectivity monitor related member variables
    private BroadcastReceiver mConnectivityBroadcastReceiver;
    private IntentFilter mConnectivityIntentFilter;

    // Hardware back key handler related member variables
    private boolean mHardwareBackEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse and store all expected intent 'extra' items
        if (!validateIntentExtras()) {
            // Every false return from validateIntentExtras comes after a logMessage call with
            // resolve set. By this point the activity is already finishing with a FAILED result,
            // and returning skips the rest of setup. The same holds for the two checks below.
            return;
        }

        // Initialize the global resources and view configurations needed for setting up the UI
        if (!initialize(savedInstanceState)) {
            return;
        }

        // Verify Internet connectivity
        if (!validateConnectivity()) {
            return;
        }

        // Call this method before allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        // The game page is loaded only when the SDK instance exists. A null instance ends the
        // launch through the failure result instead.
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnCreate(this, savedInstanceState);

            // Load the game's URL into the default gaming HTML web view
            loadWebView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Pass an 'app foregrounded' message to the gaming environment
        callJSFunction("hostEnteredForeground");

        // Call this method before allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnRestart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Add listening for Internet connectivity changes
        registerReceiver(mConnectivityBroadcastReceiver, mConnectivityIntentFilter);

        // Enable the cookie manager
        CookieSyncManager.getInstance().startSync();

        // Call this method before allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnStart(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Call this method before allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Call this method before allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Allow the host to call the PropellerSDK sdk...() methods
        PropellerSDK.setPropellerSDKActivity(this);

        // Call this method after allowing the host to call the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {
            propellerSDK.sdkOnResume(this);
        }
    }

    @Override
    protected void onPause() {

        // Call this method before blocking the host from calling the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            super.onPause();
        } else {
            propellerSDK.sdkOnPause(this);

            // Block the host from calling the PropellerSDK sdk...() methods
            PropellerSDK.setPropellerSDKActivity(null);

            super.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Call this method before blocking the host from calling the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            super.onSaveInstanceState(outState);
        } else {
            propellerSDK.sdkOnSaveInstanceState(this, outState);

            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {

        // Call this method before blocking the host from calling the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            super.onStop();
        } else {
            propellerSDK.sdkOnStop(this);

            // If the currently top-most activity is Propeller and is finishing, there is no need to send the message
            // since the activity is ending.
            if (!isFinishing()) {
                // Pass an 'app backgrounded' message to the gaming environment
                callJSFunction("hostEnteredBackground");
            }

            // Disable the cookie manager
            CookieSyncManager.getInstance().stopSync();

            // Remove listening for Internet connectivity changes
            unregisterReceiver(mConnectivityBroadcastReceiver);

            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {

        // Call this method before blocking the host from calling the PropellerSDK sdk...() methods
        PropellerSDK propellerSDK = PropellerSDK.instance();
        if (propellerSDK == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            super.onDestroy();
        } else {
            propellerSDK.sdkOnDestroy(this);

            // Clean up the Propeller UI resources, which an early failure may not have created
            if (mResources != null) {
                mResources.cleanUpWebView();
            }

            super.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored entirely until READY, or an INTERRUPTABLE action with "true",
        // enables it. Until then a press does nothing, and the SDK is not notified.
        if (mHardwareBackEnabled) {
            super.onBackPressed();

            // Call this method before blocking the host from calling the PropellerSDK sdk...() methods
            PropellerSDK propellerSDK = PropellerSDK.instance();
            if (propellerSDK == null) {
                logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            } else {
                propellerSDK.sdkOnBackPressed(this);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Free the web view to allow it to be re-initialized if PropellerSDK is active
        mResources.freeWebView();
    }

    /**
     * Upon completion, with the SDK's success or failure, store the return value into an intent's extra item, then finish this
     * activity. Using an intent where this activity was started, this method communicates a completion status to the host after
     * this activity stops.
     * 
     * @param sdkResult
     *            the activity completion result object to store into the returning intent containing either immediate success or
     *            an error message, and any additional message data
     */
    private void onPropellerSDKCompleted(PropellerSDKResult sdkResult) {

        // Construct the activity completion result data attaching the SDK completion result object
        Intent resultIntent = new Intent();
        // Both keys are prefixed with the package name, so the host must read them with the same
        // prefix. RESULT_OK is sent even for FAILED results; success or failure is carried only in
        // PropellerSDKResult.
        resultIntent.putExtra(getPackageName() + INTENT_EXTRA_PSDK_RESULT, sdkResult);
        // -1 stands for "no launch action read", which happens when validation failed before
        // mLaunchActionId was set.
        resultIntent.putExtra(getPackageName() + INTENT_EXTRA_PSDK_LAUNCH_ACTION, mLaunchActionId == null ? -1 : mLaunchActionId.intValue());

        // Set the activity completion result
        setResult(Activity.RESULT_OK, resultIntent);

        // Mark this activity as done
        finish();
    }

    /**
     * Parse the intent extras passed into this activity. The extras must contain a game URL, its parameters and a launch
     * action.
     * 
     * @return <B>boolean</B> <I>true</I> if the expected extras were successfully retrieved; else <I>false</I>
     */
    private boolean validateIntentExtras() {
        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        String prefix = getPackageName();

        // Ensure the Intent 'extras' was not omitted
        if (intentExtras == null) {
            logMessage(LogLevel.ERROR, "Missing expected Activity Intent extras", true);
            return false;
        }

        // Verify an Intent 'extra' item containing a server URL exists
        String key = prefix + INTENT_EXTRA_PSDK_URL;
        Parcelable extraValue = intentExtras.getParcelable(key);
        if (extraValue == null) {
            logMessage(LogLevel.ERROR, "Missing expected Activity Intent extra " + key, true);
            return false;
        }

        // Verify the extra value's type is correct
        if (!(extraValue instanceof Uri)) {
            logMessage(LogLevel.ERROR, "Invalid type for Activity Intent extra " + key, true);
            return false;
        }

        // Store the retrieved game URL
        mServerUrl = (Uri) extraValue;

        // Verify an Intent 'extra' item containing the default game URL parameters exists
        key = prefix + INTENT_EXTRA_PSDK_PARAMS;
        Bundle paramsValue = intentExtras.getBundle(key);
        if (paramsValue == null) {
            logMessage(LogLevel.ERROR, "Missing expected Activity Intent extra " + key, true);
            return false;
        }

        // Build the server URL parameters from the serialized bundle
        buildServerUrlParams(paramsValue);

        // Ensure there is a launch action parameter present
        key = prefix + INTENT_EXTRA_PSDK_LAUNCH_ACTION;
        // -1 is the "missing" sentinel, so a launch action whose value is -1 cannot be passed. It
        // pairs with the -1 written into the result when mLaunchActionId is null.
        int value = intentExtras.getInt(key, -1);
        if (value == -1) {
            logMessage(LogLevel.ERROR, "Missing expected Activity Intent extra " + key, true);
            return false;
        }
        mLaunchActionId = Integer.valueOf(value);

        // Initialize the set of parameter keys used when launching the SDK
        if (mLaunchActionId.intValue() == PropellerSDKAction.LAUNCH.ordinal()) {
            // The key set is static. It outlives this activity instance and only grows: keys from
            // every LAUNCH in the process are added, and the set is never cleared here.
            buildLaunchServerUrlParamKeys();
        }

        // Set the volume control type of the audio stream, which adjusts the respective app's volume buttons
        key = prefix + INTENT_EXTRA_PSDK_VOLUME_CONTROL_STREAM;
        // The volume stream is optional; -1 or an absent extra leaves the activity's default
        // stream unchanged.
        value = intentExtras.getInt(key, -1);
        if (value != -1) {
            setVolumeControlStream(value);
        }

        return true;
    }

    /**
     * Verify the device has a connection to the Internet
     * 
     * @return <B>boolean</B> <I>true</I> if successful; else <I>false</I> if not
     */
    private boolean validateConnectivity() {
        boolean isValid = true;

        // Verify Internet connectivity
        if (!PropellerSDKUtil.hasNetworkConnection(this)) {
            String message = "Data network connection required";
            logMessage(LogLevel.ERROR, message, true);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Retrieve all parameter values from the server URL query string
     * 
     * @param params
     *            the Strings serialized into a Bundle containing the server URL parameters
     */
    private void buildServerUrlParams(Bundle params) {
        mServerUrlParams = new ParameterMap();

        if (params != null) {
            for (String key : params.keySet()) {
                // A null value is only skipped with a warning and does not end the launch. Any
                // other non-String value is stored in its toString() form, so an Integer 480
                // becomes "480".
                Object value = params.get(key);
                if (value == null) {
                    logMessage(LogLevel.WARN, "Ignoring NULL server URL parameter " + key, false);
                } else if (value instanceof String) {
                    // Add the key-value pair
                    mServerUrlParams.add(key, (String) value);
                } else {
                    // Store non-string values by their string form
                    mServerUrlParams.add(key, value.toString());
                }
            }
        }
    }

    /**
     * Cache the url query keys
     */
    private void buildLaunchServerUrlParamKeys() {
        if (sLaunchServerUrlParamKeys == null) {
            sLaunchServerUrlParamKeys = new HashSet<String>();
        }

        for (String key : mServerUrlParams.keySet()) {
            // Empty keys are never recorded. A later reloadWebView(true) therefore strips them.
            if (!TextUtils.isEmpty(key) && !sLaunchServerUrlParamKeys.contains(key)) {
                sLaunchServerUrlParamKeys.add(key);
            }
        }
    }

    /**
     * Initialize the activity window, content and supporting components
     * 
     * @param savedInstanceState
     *            the activity's saved state used during configuration changes
     * @return <B>boolean</B> <I>true</I> if initialization was successful; else <I>false</I>
     */
    private boolean initialize(Bundle savedInstanceState) {

        // Initialize the activity
        initializeWindow();
        // initializeWindow must run before this call. requestWindowFeature is accepted only before
        // setContentView, which initializeContent calls.
        if (!initializeContent()) {
            return false;
        }

        // Set up the cookie managers
        initializeCookieManagers();

        // Pre-load the URL whitelist
        initializeWhitelist();

        // Set up the broadcaster receiver and intentions for Internet connectivity changes
        initializeBroadcastReceivers();

        // Create a progress dialog for the login process
        initializeProgressDialog();

        // CookieSyncManager.createInstance has run by this point. The getInstance calls in
        // onStart, onStop and the web view client depend on it.
        return true;
    }

    /**
     * Create the activity window with the desired states
     */
    private void initializeWindow() {

        // Hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Initialize the activity resources
     * 
     * @return <B>boolean</B> <I>true</I> if initialization was successful; else <I>false</I>
     */
    private boolean initializeContent() {

        // Create the integration package's resources used to configure the UI and obtain a reference to the resources
        if (!initializeResources()) {
            return false;
        }

        // Create the top-level UI object that consumes the integration package's UI resources
        mContentView = mResources.createContentView(this);
        setContentView(mContentView);

        // Initialize the web view which will contain all gaming HTML5 content
        initializeWebView();

        return true;
    }

    /**
     * Create the integration package's resources which will be used to configure the UI. This configuration is based on the
     * orientation and screen dimension parameters among the server URL parameters.
     * 
     * @return <B>boolean</B> <I>true</I> if the resources were created successfully; else <I>false</I>
     */
    private boolean initializeResources() {

        // Retrieve the required screen orientation
        String key = PropellerSDKParam.ORIENTATION.value();
        String value = mServerUrlParams.get(key);
        // Orientation and both screen dimensions are required launch parameters. Each missing or
        // invalid one finishes the activity through the resolve flag.
        if (value == null) {
            logMessage(LogLevel.ERROR, "Missing expected server URL param " + key, true);
            return false;
        }

        // Verify the orientation type is valid
        PropellerSDKOrientation orientation = PropellerSDKOrientation.findByValue(value);
        if (orientation == null) {
            logMessage(LogLevel.ERROR, "Encountered unknown orientation: " + value, true);
            return false;
        }

        // Retrieve the first screen dimension value
        key = PropellerSDKParam.SCREEN_DIMENSION_1.value();
        value = mServerUrlParams.get(key);
        if (value == null) {
            logMessage(LogLevel.ERROR, "Missing expected server URL param " + key, true);
            return false;
        }

        // Convert the first screen dimension value to a number
        int outerDimension;
        try {
            // parseInt accepts only a plain decimal integer. "480" parses, but "480px" or "480.0"
            // ends the launch with a failure result. Zero and negative values are rejected right
            // after.
            outerDimension = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            logMessage(LogLevel.ERROR, e, "Invalid screen dimension format: " + value, true);
            return false;
        }

        // Verify the first screen dimension is valid
        if (outerDimension <= 0) {
            logMessage(LogLevel.ERROR, "Invalid screen dimension value: " + value, true);
            return false;
        }

        // Retrieve the second screen dimension value
        key = PropellerSDKParam.SCREEN_DIMENSION_2.value();
        value = mServerUrlParams.get(key);
        if (value == null) {
            logMessage(LogLevel.ERROR, "Missing expected server URL param " + key, true);
            return false;
        }

        // Convert the second screen dimension value to a number
        int innerDimension;
        try {
            innerDimension = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            logMessage(LogLevel.ERROR, e, "Invalid screen dimension format: " + value, true);
            return false;
        }

        // Verify the second screen dimension is valid
        if (innerDimension <= 0) {
            logMessage(LogLevel.ERROR, "Invalid screen dimension value: " + value, true);
            return false;
        }

        // Attach the screen width and height based on the required orientation
        int screenWidth;
        int screenHeight;
        switch (orientation) {
        case LANDSCAPE:
            // The two dimensions may arrive in either order. For outer 480 and inner 800,
            // LANDSCAPE gives width 800 and height 480, while PORTRAIT gives width 480 and height
            // 800.
            screenWidth = Math.max(outerDimension, innerDimension);
            screenHeight = Math.min(outerDimension, innerDimension);
            break;
        case PORTRAIT:
            screenWidth = Math.min(outerDimension, innerDimension);
            screenHeight = Math.max(outerDimension, innerDimension);
            break;
        default:
            logMessage(LogLevel.ERROR, "Encountered unhandled orientation: " + orientation.value(), true);
            return false;
        }

        // Initialize the Propeller resources singleton
        PropellerSDKResources.createInstance(orientation, screenWidth, screenHeight);
        // The singleton is recreated on every activity creation with this orientation and size.
        // This activity keeps the reference for its lifetime.
        mResources = PropellerSDKResources.getInstance();

        return true;
    }

    /**
     * Initialize the variables needed for forward caching and maintaining the web view
     */
    private void initializeWebView() {
        WebView eventView = mResources.getWebView();

        // Attach handlers to the web view for JavaScript responses
        eventView.setWebChromeClient(getWebChromeClient());
        eventView.setWebViewClient(getWebViewClient());

        // Attach an interface which allows JavaScript calls to the respective Java methods
        eventView.addJavascriptInterface(new PropellerSDKJSInterface(this), "welnofenHostInterface");

        // Turn off the native scroll bars so that the presence of a WebView does not
        // result in a scrollable page.
        eventView.setVerticalScrollBarEnabled(false);
        // Scroll bars stay off until the READY action turns them back on.
        eventView.setHorizontalScrollBarEnabled(false);

        // Set the initial web view state to empty HTML
        eventView.loadData("", "text/html", null);
    }

    /**
     * Sets up support for cookie storage
     */
    private void initializeCookieManagers() {

        // This sync manager allows the handling of all cookies used throughout the application
        CookieSyncManager.createInstance(this);

        // Enable the cookies manager
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Initialize the variables need to store the allowed URL whitelist.
     */
    private void initializeWhitelist() {

        // Initialize the whitelist used to allow loading certain web site URLs
        mWhitelist = new ArrayList<Bundle>();

        // Add all implicitly allowed URLs
        StringBuilder implicitWhitelist = new StringBuilder();
        implicitWhitelist.append("[");
        // There are two escaping levels here. The Java literal "\\\\." becomes the JSON text
        // "\\.", which JSON decodes to the regex "\." and so matches a literal dot only.
        implicitWhitelist.append("{\"regex\":\"https?://(:?[^\\\\.]+\\\\.)*exampleco\\\\.example(:?\\\\d{0,4})?/.*\"},");
        implicitWhitelist.append("{\"regex\":\"https?://[^/]*\\\\.amazonaws.com/exampleco[^/]*/maintenance.html\"}");
        implicitWhitelist.append("]");

        // Parse the JSON-encoded whitelist items containing regex strings
        parseWhitelist(implicitWhitelist.toString());
    }

    /**
     * Initialize the variables needed to track when the Internet connectivity is lost and regained
     */
    private void initializeBroadcastReceivers() {
        // Monitor changes in Internet connectivity
        mConnectivityBroadcastReceiver = getConnectivityBroadcastReceiver();
        mConnectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Initialize the progress dialog used to indicate a social action is executing
     */
    private void initializeProgressDialog() {
        // Create a progress dialog for the login process
        mProgressDialog = new ProgressDialog(this);

        // Don't allow the progress spinner to be cancelled
        mProgressDialog.setCancelable(false);

        // Don't allow touches outside the dialog view
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Enable an indeterminate spinner
        mProgressDialog.setIndeterminate(true);

        // Show a spinner
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Navigate to the server's main URL as defined by the launch request URL's base
     */
    private void loadWebView() {
        if (isDebuggingWebViewContent()) {
            // Post the parameters to the server and load the returned content
            loadWebViewDebug(mServerUrl, mServerUrlParams);
        } else {
            // Append the URL parameters to the game URL
            String serverUrl = mServerUrl.toString();
            // Pairs are joined in the map's key order, each URL-encoded as UTF-8. The params {a:
            // "1", b: "x y"} append "?a=1&b=x+y".
            if (!mServerUrlParams.isEmpty()) {
                serverUrl += "?";
                boolean firstParam = true;
                for (String key : mServerUrlParams.keySet()) {
                    if (key != null) {
                        if (firstParam) {
                            firstParam = false;
                        } else {
                            serverUrl += "&";
                        }
                        String value = mServerUrlParams.get(key);
                        if (value != null) {
                            try {
                                serverUrl += URLEncoder.encode(key, "UTF-8");
                                serverUrl += "=";
                                serverUrl += URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                logMessage(LogLevel.WARN, e, "Problem URL encoding " + key + " : " + value, false);
                            }
                        }
                    }
                }
            }
            // Navigate the web view to the game URL
            mResources.getWebView().loadUrl(serverUrl);
        }
    }

    /**
     * Load the web view data posted to the server allowing cookies to be stored locally on the device
     * 
     * @param serverUrl
     *            the game server's destination URL to send the parameter data
     * @param parameters
     *            the remote server's URL parameters to send in the HTML request
     */
    private void loadWebViewDebug(Uri serverUrl, final ParameterMap parameters) {

        // Prepare the HTTP client request object containing the client cookies
        final String baseUrl = PropellerSDKUtil.getBaseUrl(serverUrl);
        // The debug path sends the parameters as a POST body instead of a query string. The
        // response arrives later, on the client's callback.
        AsyncHttpClient httpClient = PropellerSDKUtil.getHttpClient(baseUrl);
        String urlPath = PropellerSDKUtil.getUrlPath(serverUrl);

        // Send the request with client cookies, and receive and store the response with server cookies
        String cookie = CookieManager.getInstance().getCookie(baseUrl);
        // Cookies held by the web view's cookie store are copied into the request. The server
        // therefore sees the same session the web view would.
        if (!TextUtils.isEmpty(cookie)) {
            httpClient.addHeader("Cookie", cookie);
        }
        httpClient.post(urlPath, parameters, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {

                // Cache the cookies issued for the web view
                List<String> cookies = httpResponse.getHeaders().get("Set-Cookie");
                if (cookies != null) {
                    for (String cookie : cookies) {
                        // Set-Cookie values are written back under the base URL. Later web view
                        // requests to that host then carry them.
                        CookieManager.getInstance().setCookie(baseUrl, cookie);
                    }
                }
                // The body is loaded with the base URL so that relative links and cookies resolve
                // against the game server rather than a data URL.
                String serviceHTML = httpResponse.getBodyAsString();

                // Navigate the web view to the game URL
                mResources.getWebView().loadDataWithBaseURL(baseUrl, serviceHTML, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Load the game's content in the web view
     * 
     * @param clearParams
     *            <I>true</I> to remove all parameters except those originally sent when the SDK was launched; else <I>false</I>
     */
    private void reloadWebView(boolean clearParams) {

        // Store the current action type in the set of parameters to safely be able to restore it for any further use
        // of the ParameterMap object
        String oldAction = mServerUrlParams.get(PropellerSDKParam.SDK_ACTION.value());

        // When clearParams is set, every key that was not present at some LAUNCH is removed. A
        // parameter added after launch, for example, does not survive a social-login reload.
        // Without any prior LAUNCH the set is null and nothing is removed.
        if (clearParams && sLaunchServerUrlParamKeys != null) {
            Set<String> itemsToRemove = new HashSet<String>();
            for (String key : mServerUrlParams.keySet()) {
                if (key == null) {
                    itemsToRemove.add(key);
                }
                if (!sLaunchServerUrlParamKeys.contains(key)) {
                    itemsToRemove.add(key);
                }
            }
            for (String key : itemsToRemove) {
                mServerUrlParams.remove(key);
            }
        }

        // Update the current action type in the set of parameters to 'reload'
        mServerUrlParams.put(PropellerSDKParam.SDK_ACTION.value(), PropellerSDKAction.RELOAD.value());

        // Initiate reloading the web view
        loadWebView();

        // Restore the current action to its previous value
        if (oldAction == null) {
            // The action saved before stripping is restored here. The map therefore carries RELOAD
            // only for the single loadWebView call above.
            mServerUrlParams.remove(PropellerSDKParam.SDK_ACTION.value());
        } else {
            mServerUrlParams.put(PropellerSDKParam.SDK_ACTION.value(), oldAction);
        }
    }

    /**
     * Determines if loading web view content via the debug POST request is set in the SDK configuration
     * 
     * @return <B>boolean</B> <I>true</I> if enabled; else <I>false</I>
     */
    private boolean isDebuggingWebViewContent() {
        return PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.WEBVIEW_CONTENT);
    }

    /**
     * Determines if web view JavaScript debugging is set in the SDK configuration
     * 
     * @return <B>boolean</B> <I>true</I> if enabled; else <I>false</I>
     */
    private boolean isDebuggingWebViewJS() {
        return PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.WEBVIEW_JAVASCRIPT);
    }

    /**
     * Execute a JavaScript function in the loaded JavaScript web-based content
     * 
     * @param functionName
     *            the name of the JavaScript function including the package name and excluding parenthesis
     * @param varargs
     *            the case-specific count of JavaScript function parameter values that must be executed in the respective order
     *            the parameters are defined in the JavaScript function
     * @return <B>boolean</B> <I>true</I> if the JavaScript function was executed; else <I>false</I> if an error occurred
     */
    private boolean callJSFunction(String functionName, String... varargs) {
        boolean success = false;

        if (TextUtils.isEmpty(functionName)) {
            logMessage(LogLevel.WARN, "Function name is missing or invalid", false);
        } else {

            // Verify the web view exists
            WebView eventView = mResources.getWebView();
            if (eventView == null) {
                logMessage(LogLevel.WARN, "Unable to call JavaScript function on an undefined web view", false);
            } else {

                // Construct the JavaScript function call
                StringBuilder script = new StringBuilder();
                // The built script looks like "javascript:if (typeof(fn) === 'function') fn(a,
                // b)". The typeof guard means a page that has not defined the function yet ignores
                // the call without raising an error.
                script.append("javascript:");
                script.append("if (typeof(");
                script.append(functionName);
                script.append(") === 'function') ");
                script.append(functionName);
                script.append("(");
                if (varargs != null) {
                    boolean firstParam = true;
                    // Parameters are pasted into the script verbatim, not quoted. A string
                    // argument must already carry its own quotes, and a JSON object goes in as a
                    // literal. Empty or null entries are dropped, which shifts the later ones:
                    // ("f", "1", "", "3") produces f(1, 3).
                    for (String param : varargs) {
                        if (!TextUtils.isEmpty(param)) {
                            if (firstParam) {
                                firstParam = false;
                            } else {
                                script.append(", ");
                            }
                            script.append(param);
                        }
                    }
                }
                script.append(")");

                // Execute the JavaScript function URI from the web view
                eventView.loadUrl(script.toString());
                // True means only that loadUrl was issued with the script. It does not mean the
                // function existed or ran.
                success = true;
            }
        }

        return success;
    }

    /**
     * The web chrome client is responsible for handling page updates occurring in the web view with respect to the client,
     * including JavaScript calls and console messages
     * 
     * @return WebChromeClient the object used to handle web view page activity
     */
    private WebChromeClient getWebChromeClient() {

        // If JavaScript debugging is enabled, include this.
        if (isDebuggingWebViewJS()) {

            // Without JavaScript debugging, null is returned and the web view gets no chrome
            // client of its own.
            return new WebChromeClient() {

                /**
                 * Handle a call to the JavaScript <I>alert(<COND>message</COND>)</I> function
                 */
                @Override
                public boolean onJsAlert(WebView eventView, String url, String message, JsResult result) {

                    // Output the alert message to the console log
                    PropellerSDKUtil.log(LogLevel.DEBUG, message);

                    // Construct a popup alert that will display the message
                    AlertDialog.Builder builder = new AlertDialog.Builder(PropellerSDKActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                    builder.setTitle("JavaScript Alert");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setCancelable(true);

                    // Show the popup
                    builder.create().show();

                    return super.onJsAlert(eventView, url, message, result);
                }
            };
        } else {
            return null;
        }
    }

    /**
     * The web view client is responsible for handling page updates occurring in the web view
     * 
     * @return WebViewClient the object used to handle web view page updates
     */
    private WebViewClient getWebViewClient() {
        // Create the handler for web page updates and interaction
        return new WebViewClient() {

            // Store a boolean to verify whether overrided URL loading occurred before onPageStarted
            private boolean mShouldOverrideUrlLoadingCalled;

            // On older platforms, check the URL here if shouldOverrideUrlLoading() was not called for it
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // On platforms older than Honeycomb, loads that did not pass through
                // shouldOverrideUrlLoading are checked here instead, and stopLoading aborts any
                // the check rejects. Inline "data:text/html;" content, such as the empty page
                // loaded at setup, is never checked against the whitelist.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && !url.startsWith("data:text/html;")
                        && !mShouldOverrideUrlLoadingCalled && shouldOverrideUrlLoading(view, url)) {
                    view.stopLoading();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Disable the override detector
                mShouldOverrideUrlLoadingCalled = false;

                // Ensure cookies are stored
                CookieSyncManager.getInstance().sync();

                // Remove all history items
                view.clearHistory();
            }

            /**
             * Log the page load failure and finish the SDK with a failure result
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The resolve flag turns any page load error into a FAILED result that finishes
                // the activity.
                logMessage(LogLevel.ERROR, "Problem loading " + failingUrl + ": " + description + " (code " + errorCode + ")", true);
            }

            // The handler is always cancelled and never told to proceed, so any certificate error
            // stops that load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages with SSL certificate errors
                handler.cancel();
            }

            /**
             * Intercept the URL request and load the URL in the current web view if it has a known domain
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView eventView, String url) {
                // Setting this lets onPageStarted skip a second check for the navigation this call
                // already handled. onPageFinished clears it again.
                mShouldOverrideUrlLoadingCalled = true;
                boolean loading = true;

                // Block loading the blank page
                if (!url.equals("about:blank")) {
                    Bundle properties = null;

                    // Handle any URLs identified with the default custom scheme with respect to this integration package
                    if (url.startsWith("grantoohost://")) {
                        // All expected URLs except those handled by PropellerSDKJSInterface - override loading and handle the
                        // URL navigation
                        logMessage(LogLevel.WARN, "Unexpected Exampleco custom URL: " + url, false);

                        // Strip the protocol's scheme and host
                        String actionUrl = url.substring("grantoohost://".length());

                        // Handle all URL parameters
                        handleProtocolAction(actionUrl);
                    }

                    else {
                        // Check the link's URL against the whitelist
                        properties = validateWhitelist(url);
                        // validateWhitelist has already logged with resolve set, so a rejected URL
                        // also finishes the activity with a FAILED result. This branch only adds
                        // the analytics report, with the full URL as the label.
                        if (properties == null) {
                            // Set the map of analytics information to send
                            WelnofenAPI gAPI = WelnofenAPI.instance();

                            // Construct the analytics data to send
                            String component = "Whitelist";
                            String label = url;

                            // Report the rejected URL as an analytics error
                            gAPI.sendAnalytics("Errors", component, label, null);
                        }

                        else {
                            // Let the default handling decide whether to load the whitelisted URL
                            PropellerSDKUtil.log(LogLevel.INFO, "Loading " + url);
                            // The default WebViewClient returns false, so a whitelisted URL is
                            // loaded in this same web view rather than handed to another app.
                            loading = super.shouldOverrideUrlLoading(eventView, url);
                        }
                    }
                }

                // True here means the web view must not load the URL itself. That covers
                // about:blank, every grantoohost URL and every URL outside the whitelist. Only
                // whitelisted URLs take the value returned by the default implementation.
                return loading;
            }
        };
    }

    /**
     * Get a reference to the object which listens for changes in Internet connectivity.
     * 
     * @return <B>BroadcastReceiver</B> the Internet connectivity receiver used to validate whether the Internet is accessible to
     *         the mobile device
     */
    private BroadcastReceiver getConnectivityBroadcastReceiver() {
        // CONNECTIVITY_ACTION is a sticky broadcast. Registering in onStart therefore delivers the
        // current state at once, and losing the network at any time while started finishes the SDK
        // with a FAILED result.
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Verify the connectivity state
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    String message = "Data network connection is unavailable";
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    logMessage(LogLevel.ERROR, message, true);
                }
            }
        };
    }

    /**
     * Retrieve the default user details, cached social login data or the device's Google account credentials
     * 
     * @return <B>String</B> the JSON-encoded data
     */
    private String getCredentials() {
        String jsonData = null;

        // Read the default user details stored in phone storage
        Bundle userDetails = PropellerSDK.loadUserDetails(this);
        // Credentials are looked up in a fixed order: stored user details, then cached social
        // login data, then the first device account. The result is null only when all three are
        // absent.
        if (userDetails == null || userDetails.isEmpty()) {
            // Retrieve cached social login data if available
            jsonData = PropellerSDK.loadSocialLoginData(this);
            if (jsonData == null) {
                // Retrieve credentials via the Google Account Manager
                jsonData = getGoogleCredentials();
            }
        } else {
            // Add the credentials to the JSON object
            String userID = userDetails.getString("userID");
            // The stored bundle uses the key "userID", while the JSON sent to the page uses
            // "userId".
            String userToken = userDetails.getString("userToken");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userID);
                jsonObject.put("userToken", userToken);
            } catch (JSONException e) {
                logMessage(LogLevel.WARN, e, "Problem constructing user details credentials", false);
            }
            jsonData = jsonObject.toString();
        }

        return jsonData;
    }

    /**
     * Retrieve default user Google credentials stored in the Android Account Manager
     * 
     * @return <B>String</B> the JSON-encoded data
     */
    private String getGoogleCredentials() {
        String jsonData = null;

        // Retrieve the device's Google account via the Android Account Manager
        AccountManager accountManager = AccountManager.get(this);
        // When several accounts exist, only the first one is used. The JSON returned holds just
        // the provider "google" and that account's name as "email".
        Account[] accounts = accountManager.getAccountsByType("com.google");

        // Verify an account is setup on device
        if (accounts.length == 0) {
            logMessage(LogLevel.WARN, "No user account data setup on the device", false);
        } else {

            // Use the default account
            Account account = accounts[0];

            // Construct the JSON credentials to be returned to Propeller
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider", "google");
                jsonObject.put("email", account.name);
            } catch (JSONException e) {
                logMessage(LogLevel.WARN, e, "Unable to construct the social login data", false);
                // A JSON failure returns null, the same as having no account.
                return jsonData;
            }
            jsonData = jsonObject.toString();
        }

        return jsonData;
    }

    /**
     * Handle all URLs identified with the default custom scheme with respect to this integration package. The query's SDK
     * action parameter selects the handler to run.
     * 
     * @param uri
     *            the grantoohost URI to handle
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    public boolean handleProtocolAction(String uri) {
        boolean isValid = false;

        // Output the parameters being sent to the console
        PropellerSDKUtil.log(LogLevel.INFO, uri);

        // Split the URI into it parameter components. The format of the query string passed in the URL is expected to use the
        // format below:
        // ?key=value&key2=urlValue2&key3=urlValue3
        // ?key=value&key2=urlValue2&key3=url%3AValue3
        Bundle queryParams = new Bundle();
        String[] params = uri.split("&");
        for (String param : params) {
            // Each pair must split into exactly two parts. "a=b=c" gives three parts and "a="
            // gives one, because split drops trailing empty strings, so both are skipped with a
            // warning. A value holding "=" must arrive encoded as %3D. If a key appears twice, its
            // later value overwrites the earlier one in the bundle.
            String[] keyValuePair = param.split("=");
            if (keyValuePair.length != 2) {
                logMessage(LogLevel.WARN, "The query key-pair format is invalid for query parameter " + param, false);
            } else {

                // Obtain the key and value for the parameter value that must have its URL encoding removed
                String key = keyValuePair[0];
                String value = keyValuePair[1];
                try {
                    // Only the value is URL-decoded; the key is used as it arrives. For example,
                    // "url%3AValue3" becomes "url:Value3" and a "+" becomes a space.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    logMessage(LogLevel.WARN, e, "The given encoding is invalid for query parameter " + value, false);
                    // UTF-8 is required on every Java platform, so this branch is not expected to
                    // run. If it did, only this pair would be dropped.
                    continue;
                }

                // Store the URL-decoded value in the bundle
                queryParams.putString(key, value);
            }
        }

        // Retrieve the protocol action from the query parameters
        String actionString = queryParams.getString(PropellerSDKParam.SDK_ACTION.value());
        // A missing action finishes the activity with a FAILED result. An action with an unknown
        // name is only warned about, and the page keeps running.
        if (TextUtils.isEmpty(actionString)) {
            logMessage(LogLevel.ERROR, "Missing protocol action", true);
        } else {

            // Ensure the protocol action is valid
            PropellerSDKAction action = PropellerSDKAction.findByValue(actionString);
            if (action == null) {
                logMessage(LogLevel.WARN, "Encountered unknown protocol action: " + actionString, false);
            } else {

                // Perform the desired action!
                switch (action) {
                case LOGOUT:
                    isValid = handleProtocolActionLogout(queryParams);
                    break;
                case DISMISS:
                    isValid = handleProtocolActionDismiss(queryParams);
                    break;
                case RESPOND:
                    isValid = handleProtocolActionRespond(queryParams);
                    break;
                case FAILED:
                    isValid = handleProtocolActionFailed(queryParams);
                    break;
                case SET_USER_DETAIL:
                    isValid = handleProtocolActionSetUserDetail(queryParams);
                    break;
                case PLAY_SOUND:
                    isValid = handleProtocolActionPlaySound(queryParams);
                    break;
                case LOADED:
                    isValid = handleProtocolActionLoaded(queryParams);
                    break;
                case READY:
                    isValid = handleProtocolActionReady(queryParams);
                    break;
                case WHITELIST:
                    isValid = handleProtocolActionWhitelist(queryParams);
                    break;
                case WEBSITE:
                    isValid = handleProtocolActionWebsite(queryParams);
                    break;
                case EMAIL:
                    isValid = handleProtocolActionEmail(queryParams);
                    break;
                case LOG:
                    isValid = handleProtocolActionLog(queryParams);
                    break;
                case CREDENTIALS:
                    isValid = handleProtocolActionCredentials(queryParams);
                    break;
                case SOCIAL_LOGIN:
                    isValid = handleProtocolActionSocialLogin(queryParams);
                    break;
                case SOCIAL_INVITE:
                    isValid = handleProtocolActionSocialInvite(queryParams);
                    break;
                case SOCIAL_SHARE:
                    isValid = handleProtocolActionSocialShare(queryParams);
                    break;
                case INTERRUPTABLE:
                    isValid = handleProtocolActionInterruptable(queryParams);
                    break;
                default:
                    logMessage(LogLevel.WARN, "Encountered unhandled protocol action: " + action.value(), false);
                }
            }
        }

        return isValid;
    }

    /**
     * The URL action requesting an app log out
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionLogout(Bundle queryParams) {
        // Cookies are cleared and synced before the user details are reset. The next page load
        // therefore has no session, even if storing the empty details fails.
        boolean isValid = false;

        // Clear all the WebView request cookies to force the user to log back in
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        PropellerSDK sdkInstance = PropellerSDK.instance();
        if (sdkInstance == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else {

            // Clear any default user details stored in phone storage
            if (!sdkInstance.updateUserDetails(this, new Bundle())) {
                logMessage(LogLevel.ERROR, "Unable to store user details", true);
            } else {

                // Notify the SDK integration package that the logout has occurred and return some notes
                onPropellerSDKCompleted(new PropellerSDKResult(State.SUCCESS, queryParams));

                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * The URL action requesting an app dismiss or close
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionDismiss(Bundle queryParams) {
        boolean isValid = false;

        // DISMISS and RESPOND both finish the activity with SUCCESS. The parsed query parameters,
        // including the action key, are returned to the host.
        onPropellerSDKCompleted(new PropellerSDKResult(State.SUCCESS, queryParams));
        isValid = true;

        return isValid;
    }

    /**
     * The URL action requesting the SDK finish and respond to the host with the given parameters
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionRespond(Bundle queryParams) {
        boolean isValid = false;

        onPropellerSDKCompleted(new PropellerSDKResult(State.SUCCESS, queryParams));
        isValid = true;

        return isValid;
    }

    /**
     * The URL action requesting that the web view be gracefully closed upon the server's failure
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionFailed(Bundle queryParams) {
        boolean isValid = false;

        // The server returned a message regarding an issue and the HTML
        // content should be gracefully released with the intent
        // response message containing details
        onPropellerSDKCompleted(new PropellerSDKResult(State.FAILED, "Propeller SDK server error", queryParams));
        isValid = true;

        return isValid;
    }

    /**
     * The URL action requesting the storage of the user identity details for subsequent launches of the SDK
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionSetUserDetail(Bundle queryParams) {
        boolean isValid = false;

        // Copy the parameters without the action to form the user details
        Bundle userDetails = new Bundle(queryParams);
        userDetails.remove(PropellerSDKParam.SDK_ACTION.value());

        // Store the user details
        PropellerSDK sdkInstance = PropellerSDK.instance();
        // An empty detail set also clears the cached social login data by storing an empty string.
        // If that clearing fails, the action is reported invalid even though the details were
        // already stored.
        if (sdkInstance == null) {
            logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
        } else if (!sdkInstance.updateUserDetails(this, userDetails)) {
            logMessage(LogLevel.ERROR, "Unable to store user details", true);
        } else {

            // Clear the default social login values if the user details is reset
            if (userDetails.isEmpty() && !PropellerSDK.storeSocialLoginData(this, "")) {
                logMessage(LogLevel.ERROR, "Unable to clear social login data", true);
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * The URL action requesting the app play a sound effect
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionPlaySound(Bundle queryParams) {
        boolean isValid = false;

        // Determine what sound effect to play
        String sound = queryParams.getString(PropellerSDKParam.SOUND_ID.value());
        if (sound == null) {
            logMessage(LogLevel.WARN, "Unable to play undefined sound ID", false);
        } else {

            // Play the click sound effect; else if a notification sound is required
            if (sound.equals("click")) {
                mContentView.playSoundEffect(SoundEffectConstants.CLICK);
                isValid = true;
            } else if (sound.equals("notify1") || sound.equals("notify2")) {
                // "notify1" and "notify2" both play the same default notification tone.
                int type = RingtoneManager.TYPE_NOTIFICATION;
                Uri uri = RingtoneManager.getDefaultUri(type);

                // Ensure a notification ringtone exists
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                if (ringtone == null) {
                    logMessage(LogLevel.WARN, "Unable to obtain the ringtone type: " + type, false);
                } else {
                    ringtone.play();
                    isValid = true;
                }

            } else {
                logMessage(LogLevel.WARN, "Unable to play unhandled sound ID: " + sound, false);
            }
        }

        return isValid;
    }

    /**
     * The URL action indicating the executing HTML content is visible; this action is typically called directly after
     * all JSON-based data used to configure the HTML content have been fetched from the server
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionLoaded(Bundle queryParams) {
        boolean isValid = false;
        // An absent width, height or scale stays zero and is passed on as zero. Only a value that
        // fails to parse ends the activity with a failure result.
        int width = 0;
        int height = 0;
        float scale = 0;

        // Attach the content dimension assets
        String key = PropellerSDKParam.WIDTH.value();
        String value = queryParams.getString(key);
        if (value != null) {
            try {
                width = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                logMessage(LogLevel.ERROR, e, "Invalid content width value supplied by the server", true);
                return isValid;
            }
        }

        key = PropellerSDKParam.HEIGHT.value();
        value = queryParams.getString(key);
        if (value != null) {
            try {
                height = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                logMessage(LogLevel.ERROR, e, "Invalid content height value supplied by the server", true);
                return isValid;
            }
        }

        key = PropellerSDKParam.SCALE.value();
        value = queryParams.getString(key);
        if (value != null) {
            try {
                scale = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                logMessage(LogLevel.ERROR, e, "Invalid content scale value supplied the server", true);
                return isValid;
            }
        }

        // Store the retrieved content scale and update the content view's dimensions
        if (mResources.updateResourceViews(width, height, scale)) {
            // A new layout is requested only when updateResourceViews reports a change. The
            // loading screen below is hidden either way.
            mContentView.requestLayout();
        }

        // Remove the loading screen
        mResources.hideLoadingScreen();

        isValid = true;

        return isValid;
    }

    /**
     * The URL action indicating the JavaScript functions necessary for publishing success or failure notices to the
     * web view have been configured
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionReady(Bundle queryParams) {
        boolean isValid = false;

        // Enable the web view scrollbars
        WebView eventView = mResources.getWebView();
        // This reverses the scroll bar setting made in initializeWebView.
        eventView.setVerticalScrollBarEnabled(true);
        eventView.setHorizontalScrollBarEnabled(true);

        // Allow the hardware back key
        mHardwareBackEnabled = true;

        isValid = true;

        return isValid;
    }

    /**
     * The host's URL action requesting its URL whitelist be imported
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionWhitelist(Bundle queryParams) {
        boolean isValid = false;

        // Store the reference to the JSON string containing all supported URLs
        String parameter = PropellerSDKParam.WHITELIST.value();
        String whitelist = queryParams.getString(parameter);
        if (whitelist == null) {
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + parameter, true);
        } else {
            // Parse whitelist URLs
            isValid = parseWhitelist(whitelist);
        }

        return isValid;
    }

    /**
     * The host's URL action requesting an application redirect to an external website
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionWebsite(Bundle queryParams) {
        boolean isValid = true;

        // Retrieve the website URL
        String key = PropellerSDKParam.WEBSITE.value();
        String weblink = queryParams.getString(key);
        if (weblink == null) {
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
            isValid = false;
        } else {
            // Create an intent which will open the URL outside the SDK
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(weblink));
            // The link is opened by whatever app handles ACTION_VIEW for it, outside this
            // activity. The string is not checked against the whitelist.
            startActivity(intent);
        }

        return isValid;
    }

    /**
     * The URL action requesting an application render a send mail intent
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionEmail(Bundle queryParams) {

        // Extract the email parameters
        String target = queryParams.getString(PropellerSDKParam.EMAIL_TARGET.value());
        String subject = queryParams.getString(PropellerSDKParam.EMAIL_SUBJECT.value());
        String body = queryParams.getString(PropellerSDKParam.EMAIL_BODY.value());

        // Create the email intent using the retrieved email parameters
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (TextUtils.isEmpty(target)) {
            // An empty target still sets an empty recipient array, so the mail app opens with no
            // address filled in.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        } else {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { target });
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        // A null title gives the system chooser its default heading.
        startActivity(Intent.createChooser(intent, null));

        return true;
    }

    /**
     * The URL action requesting an application log a message
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionLog(Bundle queryParams) {
        boolean isValid = true;

        // Retrieve the 'log' parameter
        String key = PropellerSDKParam.MESSAGE.value();
        String message = queryParams.getString(key);
        if (message == null) {
            // A missing message finishes the activity with a FAILED result.
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
            isValid = false;
        } else {

            // Output the message to the console
            System.out.println(message);
        }

        return isValid;
    }

    /**
     * The URL action requesting the user's credentials for returning gameplay where the credentials are returned
     * harmlessly if not found
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionCredentials(Bundle queryParams) {
        boolean isValid = false;

        // Retrieve the JavaScript callback function name that Android will invoke for returning the credentials
        String key = PropellerSDKParam.CALLBACK.value();
        String callback = queryParams.getString(key);
        if (callback == null) {
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
        } else {
            // getCredentials can return null. callJSFunction then drops that empty argument, and
            // the callback is invoked with no arguments at all.
            isValid = callJSFunction(callback, getCredentials());
        }

        return isValid;
    }

    /**
     * The URL action requesting social media login via an SDK intent
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionSocialLogin(Bundle queryParams) {
        boolean isValid = false;

        // Retrieve the parameter specifying whether the requested social cached login data should be used
        String key = PropellerSDKParam.ALLOW_CACHE.value();
        String allowCacheString = queryParams.getString(key);
        if (allowCacheString == null) {
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
        } else

        // Verify the boolean value is valid
        if (!allowCacheString.equals("false") && !allowCacheString.equals("true")) {
            logMessage(LogLevel.ERROR, "Invalid value for " + key + ": " + allowCacheString, true);
        } else {
            // Exact lowercase strings only; any other value has already ended the activity with a
            // failure result.
            boolean allowCache = allowCacheString.equals("true");

            PropellerSDK sdkInstance = PropellerSDK.instance();
            if (sdkInstance == null) {
                logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
            } else {

                // Prevent touches during the social login process and show a progress dialog
                mProgressDialog.setMessage("Logging in...");
                // The dialog cannot be cancelled, so it stays up until sdkSocialLoginCompleted
                // dismisses it or the fallback below does.
                mProgressDialog.show();

                // Attempt to perform the social login via the SDK intent
                if (sdkInstance.socialLogin(this, allowCache)) {
                    isValid = true;
                } else {
                    // Hide the progress dialog
                    mProgressDialog.dismiss();

                    // Retrieve Google credentials and respond to Propeller with SDK client credentials
                    String jsonData = getGoogleCredentials();
                    // If the SDK login cannot start, the first device account is reported as the
                    // login result right away. sdkSocialLoginCompleted then stores it and reloads
                    // the page.
                    if (jsonData == null) {
                        logMessage(LogLevel.ERROR, "Google credentials not found", true);
                    } else {
                        sdkInstance.sdkSocialLoginCompleted(jsonData);
                        isValid = true;
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * The URL action requesting social media invites via an intent containing preset content
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionSocialInvite(Bundle queryParams) {
        // Attempt to perform the social media invite via the Android intent
        return handleProtocolActionSocialPost(queryParams, PropellerSDKSocialAction.INVITE);
    }

    /**
     * The URL action requesting a social media share via an intent containing preset content
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionSocialShare(Bundle queryParams) {
        // Attempt to perform the social media share via the Android intent
        return handleProtocolActionSocialPost(queryParams, PropellerSDKSocialAction.SHARE);
    }

    /**
     * The URL action requesting the Android user's back key be enabled or disabled with respect to moving to the previous
     * activity
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionInterruptable(Bundle queryParams) {
        boolean isValid = false;

        // Retrieve the parameter specifying whether the hardware back key should be enabled
        String key = PropellerSDKParam.ENABLE.value();
        // Only the exact strings "true" and "false" are accepted. "TRUE", "1" or a missing value
        // finish the activity with a FAILED result.
        String enableString = queryParams.getString(key);
        if (enableString == null) {
            logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
        } else

        // Verify the boolean value is valid
        if (!enableString.equals("false") && !enableString.equals("true")) {
            logMessage(LogLevel.ERROR, "Invalid value for " + key + ": " + enableString, true);
        } else {

            // Toggle hardware back key blocking 
            mHardwareBackEnabled = enableString.equals("true");

            isValid = true;
        }

        return isValid;
    }

    /**
     * The URL action requesting social media posts via an intent containing preset content
     * 
     * @param queryParams
     *            the mappings of HTTP GET query parameters in the destination URL passed to the mobile device
     * @param action
     *            the social action type, currently either <I>invite</I> or <I>share</I>, which is performed using the post
     *            action query parameters
     * @return <B>boolean</B> <I>true</I> if the action type was valid; else <I>false</I> if an error occurred
     */
    private boolean handleProtocolActionSocialPost(Bundle queryParams, PropellerSDKSocialAction action) {
        boolean isValid = true;

        // Collect the post parameters
        List<PropellerSDKParam> itemsToVerify = new ArrayList<PropellerSDKParam>();
        itemsToVerify.add(PropellerSDKParam.EMAIL_SUBJECT);
        itemsToVerify.add(PropellerSDKParam.LONG_MESSAGE);
        itemsToVerify.add(PropellerSDKParam.SHORT_MESSAGE);
        itemsToVerify.add(PropellerSDKParam.LINK);
        String emailSubject = null;
        String longMessage = null;
        String shortMessage = null;
        String link = null;

        // Ensure all parameters are valid
        for (PropellerSDKParam param : itemsToVerify) {
            String key = param.value();
            String value = queryParams.getString(key);
            // The first missing parameter stops the loop and finishes the activity with a failure
            // result. Subject, long message, short message and link are all required.
            if (value == null) {
                logMessage(LogLevel.ERROR, "Missing expected query parameter " + key, true);
                isValid = false;
                break;
            }
            switch (param) {
            case EMAIL_SUBJECT:
                emailSubject = value;
                break;
            case LONG_MESSAGE:
                longMessage = value;
                break;
            case SHORT_MESSAGE:
                shortMessage = value;
                break;
            case LINK:
                link = value;
                break;
            default:
            }
        }

        if (isValid) {
            PropellerSDK sdkInstance = PropellerSDK.instance();
            if (sdkInstance == null) {
                logMessage(LogLevel.ERROR, "Propeller SDK instance is null", true);
                isValid = false;
            } else {

                // Display the social dialog
                switch (action) {
                case INVITE:
                    // Show the progress dialog
                    mProgressDialog.setMessage("Inviting...");
                    mProgressDialog.show();

                    // Attempt to perform the social media invite via the SDK intent
                    if (sdkInstance.socialInvite(this, emailSubject, longMessage, shortMessage, link)) {
                        // Returning early leaves the progress dialog showing until
                        // sdkSocialInviteCompleted dismisses it. SHARE works the same way with
                        // sdkSocialShareCompleted.
                        return true;
                    }

                    // Hide the progress dialog
                    mProgressDialog.dismiss();
                    break;
                case SHARE:
                    // Show the progress dialog
                    mProgressDialog.setMessage("Sharing...");
                    mProgressDialog.show();

                    // Attempt to perform the social media share via the SDK intent
                    if (sdkInstance.socialShare(this, emailSubject, longMessage, shortMessage, link)) {
                        return true;
                    }

                    // Hide the progress dialog
                    mProgressDialog.dismiss();
                    break;
                default:
                    logMessage(LogLevel.ERROR, "Social action is not a 'post' type: " + action.value(), true);
                    // Only INVITE and SHARE are post actions. Any other type returns false without
                    // showing the fallback dialog.
                    return false;
                }

                // Fall back to the built-in social post dialog
                PropellerSDKSocialPostDialog propellerSDKSocialPostDialog = new PropellerSDKSocialPostDialog(this, action, emailSubject,
                        longMessage, shortMessage, link);
                propellerSDKSocialPostDialog.show();
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Determines if the provided JSON message contained the fail flag
     * 
     * @param JSONresult
     *            the JSON-encoded data containing the plugin's result
     * @return <B>boolean</B> <I>true</I> if the JSON data contains a failed message or cannot be parsed; else <I>false</I>
     */
    private boolean hasSocialActionFailed(String JSONresult) {
        boolean hasFailed = false;

        // Verify the result exists
        if (TextUtils.isEmpty(JSONresult)) {
            // A null or empty result counts as success.
            hasFailed = false;
        } else {

            // Convert into JSON data structure
            JSONObject jsonObject;
            // Any object that holds a "failed" key counts as failed, whatever its value, so
            // {"failed":false} is reported as failed. Text that is not a JSON object is also
            // treated as failed.
            try {
                jsonObject = new JSONObject(JSONresult);
            } catch (JSONException e) {
                PropellerSDKUtil.log(LogLevel.WARN, e, "Problem validating social action failure: " + JSONresult);
                return true;
            }

            // Check whether the failed node exists
            hasFailed = jsonObject.has("failed");
        }

        return hasFailed;

    }

    /**
     * Parse the JSON-encoded whitelist specifying the URLs which are allowed to be loaded in this app
     * 
     * @param jsonWhitelist
     *            the JSONArray-encoded whitelist
     * @return <B>boolean</B> <I>true</I> if the whitelist was parsed; else <I>false</I> if it could not be parsed
     */
    private boolean parseWhitelist(String jsonWhitelist) {

        // Convert the JSON String into a Java's Array object
        JSONArray jsonWhitelistArray;
        try {
            jsonWhitelistArray = new JSONArray(jsonWhitelist);
        } catch (JSONException e) {
            logMessage(LogLevel.ERROR, e, "Problem parsing the whitelist " + jsonWhitelist, true);
            // A parse failure here also ends the activity with a FAILED result, through the
            // resolve flag.
            return false;
        }

        // Store each JSON whitelist regex string into the owned whitelist
        int whitelistCount = jsonWhitelistArray.length();
        // The list is cleared only after the JSON has parsed. A WHITELIST action therefore
        // replaces every earlier entry, including the implicit ones built in initializeWhitelist.
        // A string that fails to parse returns above and leaves the previous list in place.
        mWhitelist.clear();
        for (int index = 0; index < whitelistCount; index++) {

            // Attempt to obtain the whitelist item at the stated index
            JSONObject jsonWhitelistItem;
            try {
                jsonWhitelistItem = jsonWhitelistArray.getJSONObject(index);
            } catch (JSONException e) {
                logMessage(LogLevel.WARN, e, "Problem parsing the whitelist item at index " + index, false);
                continue;
            }

            // Retrieve all keys in this item object
            @SuppressWarnings("unchecked")
            Iterator<String> keysIterator = jsonWhitelistItem.keys();

            // Convert all whitelist items into Bundle values
            Bundle whitelistItem = new Bundle();
            while (keysIterator.hasNext()) {
                String next = keysIterator.next();
                if (TextUtils.isEmpty(next) || jsonWhitelistItem.isNull(next)) {
                    // Keys that are empty or hold JSON null are skipped. An item left with no
                    // usable key is dropped with the warning below rather than stored empty.
                    logMessage(LogLevel.WARN, "Problem parsing the whitelist item key at index " + index, false);
                    continue;
                }

                String value;
                try {
                    value = jsonWhitelistItem.getString(next);
                } catch (JSONException e) {
                    logMessage(LogLevel.WARN, e, "Problem parsing the whitelist item value at index " + index, false);
                    continue;
                }

                whitelistItem.putString(next, value);
            }
            if (whitelistItem.isEmpty()) {
                logMessage(LogLevel.WARN, "The whitelist item is empty at index " + index, false);
            } else {

                // Store the item
                mWhitelist.add(whitelistItem);
            }
        }

        return true;
    }

    /**
     * Verify a link request URL is included in the URL whitelist. All items in the whitelist are treated as regular
     * expressions which allow link requests in the web view
     * 
     * @param url
     *            the URL requested by the web view user
     * @return <B>Bundle</B> the properties bound to the whitelist item having the URL match, if it exists; else
     *         <I>null</I> if the URL could not be validated against any supported whitelist items
     */
    private Bundle validateWhitelist(String url) {
        Bundle properties = null;

        // Verify a URL value exists
        if (TextUtils.isEmpty(url)) {
            // An empty URL also finishes the activity with a FAILED result, through the resolve
            // flag.
            logMessage(LogLevel.ERROR, "The URL to validate against the whitelist is undefined", true);
        } else {

            // Check the supplied URL against the each regex item in the whitelist, returning the matching item's properties;
            // else return null
            int whitelistCount = mWhitelist.size();
            for (int index = 0; index < whitelistCount; index++) {
                properties = mWhitelist.get(index);
                // Only the "regex" key of an item is used for matching. Any other keys simply
                // travel along in the returned properties.
                String regex = properties.getString("regex");
                if (regex == null) {
                    logMessage(LogLevel.WARN, "Undefined whitelist item encountered at index " + index, false);
                } else if (Pattern.matches(regex, url)) {
                    return properties;
                }
            }
            properties = null;

            // Since a whitelist item does not match the supplied URL, return an error
            logMessage(LogLevel.ERROR, "The URL to validate against the whitelist is invalid: " + url, true);
        }

        return properties;
    }

    /**
     * Output the provided message to the application console
     * 
     * @param level
     *            the log level indicating the severity of the message
     * @param message
     *            the message to output to the console
     * @param resolve
     *            <I>true</I> to finish the SDK with a failure result; else <I>false</I> to continue the SDK normally after
     *            logging the message
     */
    private void logMessage(LogLevel level, String message, boolean resolve) {
        // A callDepth of 1 accounts for this overload's own frame.
        logMessage(level, 1, null, message, resolve);
    }

    /**
     * Forward an expected exception to the logger and output the provided message to the application console
     * 
     * @param level
     *            the log level indicating the severity of the message
     * @param ex
     *            the exception to record in the log
     * @param message
     *            the message to output to the console
     * @param resolve
     *            <I>true</I> to finish the SDK with a failure result; else <I>false</I> to continue the SDK normally after
     *            logging the message
     */
    private void logMessage(LogLevel level, Exception ex, String message, boolean resolve) {
        logMessage(level, 1, ex, message, resolve);
    }

    /**
     * Forward an optional exception to the logger and output the provided message to the application console
     * 
     * @param level
     *            the log level indicating the severity of the message
     * @param callDepth
     *            the depth of the function that called this method used to display the correct class name and line number
     *            within the stack trace
     * @param ex
     *            the exception to record in the log
     * @param message
     *            the message to output to the console
     * @param resolve
     *            <I>true</I> to finish the SDK with a failure result; else <I>false</I> to continue the SDK normally after
     *            logging the message
     */
    private void logMessage(LogLevel level, int callDepth, Exception ex, String message, boolean resolve) {
        // Each wrapper between the caller and the log call adds one level. The two shorter
        // overloads pass 1, and this method adds one more for its own frame, so PropellerSDKUtil
        // is told the depth of the code that asked for the log.
        callDepth++;

        // Output the message to the console
        if (ex == null) {
            PropellerSDKUtil.log(level, message, callDepth);
        } else {
            PropellerSDKUtil.log(level, ex, message, callDepth);
        }

        // Each call with resolve set goes through setResult and finish. If several failures occur
        // in one flow, the result set last replaces the earlier ones.
        if (resolve) {

            // Obtain the message's display parts
            message = PropellerSDKUtil.getLogString(message, callDepth);

            // Close the activity gracefully
            onPropellerSDKCompleted(new PropellerSDKResult(State.FAILED, message));
        }
    }

    /* Package */boolean sdkSocialLoginCompleted(String JSONresult) {

        // Hide the progress dialog
        mProgressDialog.dismiss();

        boolean isValid = true;

        // Verify the social login completed successfully
        if (hasSocialActionFailed(JSONresult)) {
            // A reported failure is only logged. Nothing is stored, the page is not reloaded, and
            // the method still returns true.
            PropellerSDKUtil.log(LogLevel.WARN, "Social login failed: " + JSONresult);
        } else

        // Store the social login data
        if (!PropellerSDK.setSocialLoginData(this, JSONresult)) {
            PropellerSDKUtil.log(LogLevel.WARN, "Unable to store the social login data: " + JSONresult);
            isValid = false;
        } else {

            // Reload the web view
            reloadWebView(true);
        }

        return isValid;

    }

    /* Package */boolean sdkSocialInviteCompleted() {

        // Hide the progress dialog
        mProgressDialog.dismiss();

        // Completion always reports true. Its only job is to release the non-cancellable progress
        // dialog.
        return true;
    }

    /* Package */boolean sdkSocialShareCompleted() {

        // Hide the progress dialog
        mProgressDialog.dismiss();

        return true;
    }
}
