/*
 * A WebView subclass built on the application context in all three constructors. It turns
 * JavaScript and DOM storage on, turns off saved passwords and form data, file access, plugins and
 * zoom, and takes focus when touched. A lock-guarded flag lets callers drop touch events whose
 * acting pointer is not pointer 0. free and cleanUp release the cache and the view's resources.
 */
package org.welnofen.lib.propeller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PropellerSDKWebView extends WebView {

    private Object mThreadSyncLock;
    /**
     * False by default, so multi-pointer events pass through until enableMultiTouch(false) is
     * called; it is read and written only under mThreadSyncLock.
     */
    private boolean mMultiTouchDisabled;


    public PropellerSDKWebView(Context context) {
        super(context.getApplicationContext());
        initialize();
    }
    public PropellerSDKWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initialize();
    }
    public PropellerSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        // A defStyle of 0 is replaced by the platform webViewStyle attribute.
        super(context.getApplicationContext(), attrs, (defStyle == 0 ? android.R.attr.webViewStyle : defStyle));
        initialize();
    }


    private void initialize() {
        mThreadSyncLock = new Object();

        // android.view.View members
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // android.webkit.WebView members
        initializeWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebSettings() {
        WebSettings settings = this.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        synchronized(mThreadSyncLock) {
            // Returning true consumes the event here, without passing it to the superclass.
            if (mMultiTouchDisabled && isMultiTouchMotionEvent(event)) return true;
        }
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized(mThreadSyncLock) {
            if (mMultiTouchDisabled && isMultiTouchMotionEvent(event)) return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // take focus on touch so the view can receive text input
                if (!this.hasFocus()) this.requestFocus();
                break;
            case MotionEvent.ACTION_MOVE:
                // On API level 10, move events are consumed without reaching the WebView's own
                // handling.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) return true;
                break;
        }

        return super.onTouchEvent(event);
    }
    /**
     * True when the pointer that triggered the event has an id above 0; a null event counts as
     * false.
     */
    private boolean isMultiTouchMotionEvent(MotionEvent event) {
        return event != null && event.getPointerId(event.getActionIndex()) > 0;
    }


    // Public methods
    public void enableMultiTouch(boolean yes) {
        synchronized(mThreadSyncLock) {
            mMultiTouchDisabled = !yes;
        }
    }
    /**
     * The true argument clears the disk cache as well as the memory cache, before the WebView is
     * asked to release memory.
     */
    public void free() {
        // Empty the cache
        this.clearCache(true);

        // Invoke internal call to free up memory
        this.freeMemory();
    }
    /**
     * Stops loading, detaches from any parent, then destroys, so the view is no longer attached
     * when its resources are released; the view must not be used after this.
     */
    public void cleanUp() {
        this.stopLoading();

        // Remove view from parent
        ViewGroup parentView = (ViewGroup)this.getParent();
        if (parentView != null) parentView.removeView(this);

        // Destroy internal resources
        this.destroy();
    }

}
