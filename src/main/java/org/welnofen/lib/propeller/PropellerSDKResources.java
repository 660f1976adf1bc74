/*
 * Sizes and builds the SDK's view tree. createInstance picks the Large or Small subclass by
 * comparing the screen against orientation-specific thresholds, then keeps that instance as a
 * static singleton. The constructor reads the subclass's design size and computes a uniform scale
 * that fits that size into the screen. From these it derives the text size and a shared radial
 * gradient. createContentView must run before updateResourceViews or hideLoadingScreen, because
 * both use mContentLayout. updateResourceViews later rescales the content, and cleanUpWebView
 * drops the web view.
 */
package org.welnofen.lib.propeller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

abstract class PropellerSDKResources
{
	/**
	 * These are the minimum sizes for Large. Landscape needs at least 1024 wide by 640 high;
	 * portrait needs at least 640 wide by 1024 high.
	 */
	public static final int CONTENT_SIZE_THRESHOLD_LONG = 1024;
	public static final int CONTENT_SIZE_THRESHOLD_SHORT = 640;
	
	public static final int CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_START = 0xFF307962;
	public static final int CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_END = 0xFF0F3026;
	
	
	/**
	 * Orientation comes from the screen itself, so a square screen counts as landscape. The
	 * subclass hooks run inside this superclass constructor; the shown ones return constants.
	 */
	protected PropellerSDKResources(int width, int height) {
		if(width < height) {
			mOrientation = PropellerSDKOrientation.PORTRAIT;
		} else {
			mOrientation = PropellerSDKOrientation.LANDSCAPE;
		}
		
		// These must be set before the scale step, because getWidth and getHeight read them along
		// with mOrientation.
		mLongDimension = this.getSuggestedLongContentDimension();
		mShortDimension = this.getSuggestedShortContentDimension();
		
		// Taking the smaller ratio keeps the whole design area on screen. For Large landscape on a
		// 1920x1080 screen, the ratios are 1.5 and 1.35, so the scale is 1.35.
		float scaleFactorWidth = (float)width / (float)this.getWidth();
		float scaleFactorHeight = (float)height / (float)this.getHeight();
		mScaleFactor = Math.min(scaleFactorWidth, scaleFactorHeight);
		
		// With the 1.35 scale, the short side of 800 gives 800/20*1.35 = 54. TextView.setTextSize
		// treats this as sp.
		mLoadScreenTextSize = ((float)mShortDimension / 20) * mScaleFactor;
		
		// Small gets min(1280/480, 800/320) = 2.5 and Large gets max(480/1280, 320/800) = 0.4.
		// updateResourceViews applies these to the text when the screen crosses the threshold.
		if(this instanceof PropellerSDKResourcesSmall) {
			float resizeScaleWidth = (float)PropellerSDKResourcesLarge.CONTENT_SIZE_LONG / (float)PropellerSDKResourcesSmall.CONTENT_SIZE_LONG;
			float resizeScaleHeight = (float)PropellerSDKResourcesLarge.CONTENT_SIZE_SHORT / (float)PropellerSDKResourcesSmall.CONTENT_SIZE_SHORT;
			mResizeScaleFactor = Math.min(resizeScaleWidth, resizeScaleHeight);
		} else if(this instanceof PropellerSDKResourcesLarge) {
			float resizeScaleWidth = (float)PropellerSDKResourcesSmall.CONTENT_SIZE_LONG / (float)PropellerSDKResourcesLarge.CONTENT_SIZE_LONG;
			float resizeScaleHeight = (float)PropellerSDKResourcesSmall.CONTENT_SIZE_SHORT / (float)PropellerSDKResourcesLarge.CONTENT_SIZE_SHORT;
			mResizeScaleFactor = Math.max(resizeScaleWidth, resizeScaleHeight);
		} else {
			mResizeScaleFactor = 1.0f;
		}
		
		// This must come after mShortDimension and mScaleFactor are set, because the gradient
		// radius uses both: 800*1.35 gives 1080.
		mBackgroundDrawable = this.getBackgroundDrawable();
	}
	
	private GradientDrawable getBackgroundDrawable() {
		GradientDrawable drawable = new GradientDrawable(null, new int[] { CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_START, CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_END });
		drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		drawable.setGradientRadius((float)mShortDimension * mScaleFactor);
		
		return drawable;
	}
	
	private float getLoadingScreenTextSize() {
		return mLoadScreenTextSize;
	}
	
	//STATIC METHODS
	public static void createInstance(PropellerSDKOrientation orientation, int width, int height) {
		// The orientation argument only chooses the thresholds; the new instance recomputes
		// orientation from width and height. A null orientation makes the switch throw
		// NullPointerException. For example, portrait 720x1280 passes 640 and 1024 and gets Large,
		// while 480x800 gets Small.
		int widthThreshold = 0;
		int heightThreshold = 0;
		
		switch(orientation) {
			case PORTRAIT:
				widthThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_SHORT;
				heightThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_LONG;
				break;
				
			case LANDSCAPE:
				widthThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_LONG;
				heightThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_SHORT;
				break;
				
			default: break;
		}
		
		if(width >= widthThreshold && height >= heightThreshold) {
			sInstance = new PropellerSDKResourcesLarge(width, height);
		} else {
			sInstance = new PropellerSDKResourcesSmall(width, height);
		}
	}
	
	
	//METHODS
	public View createContentView(Context context) {
		// The web view and loading layout are stored in fields that later methods use. Calling
		// this again replaces them.
		mWebView = createWebView(context);
		mLoadingScreenLayout = createLoadingScreenLayout(context);
		
		// The content area is the design size times the scale, so 1280x800 at 1.35 becomes
		// 1728x1080. It is centred, and the black root shows in any leftover margin.
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(Math.round((float)this.getWidth() * mScaleFactor), Math.round((float)this.getHeight() * mScaleFactor));
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		mContentLayout = new RelativeLayout(context);
		mContentLayout.setLayoutParams(contentLayoutParams);
		mContentLayout.addView(mWebView);
		// The loading layout is added after the web view, so it draws on top until
		// hideLoadingScreen removes it.
		mContentLayout.addView(mLoadingScreenLayout);
		
		RelativeLayout contentView = new RelativeLayout(context);
		contentView.setBackgroundColor(Color.BLACK);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.addView(mContentLayout);
		
		return contentView;
	}
	
	private PropellerSDKWebView createWebView(Context context) {
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		PropellerSDKWebView webView = new PropellerSDKWebView(context);
		webView.setLayoutParams(webViewLayoutParams);
		webView.enableMultiTouch(false);
		
		// The same mBackgroundDrawable instance is passed here and to the loading layout, and
		// updateResourceViews later changes its radius.
		PropellerSDKUtil.setBackgroundDrawable(webView, mBackgroundDrawable);
		
		return webView;
	}
	
	private ViewGroup createLoadingScreenLayout(Context context) {
		RelativeLayout loadingScreenLayout = new RelativeLayout(context);
		loadingScreenLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		mLoadingScreenTextView = createLoadingScreenTextView(context);
		loadingScreenLayout.addView(mLoadingScreenTextView);
		
		PropellerSDKUtil.setBackgroundDrawable(loadingScreenLayout, mBackgroundDrawable);
		
		return loadingScreenLayout;
	}
	
	private TextView createLoadingScreenTextView(Context context) {
		RelativeLayout.LayoutParams loadingScreenTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingScreenTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		TextView loadingScreenTextView = new TextView(context);
		loadingScreenTextView.setLayoutParams(loadingScreenTextViewLayoutParams);
		loadingScreenTextView.setTextColor(LOADING_SCREEN_TEXT_COLOR);
		loadingScreenTextView.setTypeface(LOADING_SCREEN_TEXT_TYPEFACE);
		// Uses the size fixed in the constructor; updateResourceViews may adjust it afterwards.
		loadingScreenTextView.setTextSize(this.getLoadingScreenTextSize());
		loadingScreenTextView.setText(LOADING_SCREEN_TEXT);
		
		return loadingScreenTextView;
	}
	
	//GETTERS
	public static PropellerSDKResources getInstance() {
		return sInstance;
	}
	
	public PropellerSDKOrientation getOrientation() {
		return mOrientation;
	}
	
	/**
	 * In portrait the width is the short side. A null orientation returns 0.
	 */
	public int getWidth() {
		if(mOrientation != null) {
			switch(mOrientation) {
				case PORTRAIT:
					return mShortDimension;
					
				case LANDSCAPE:
					return mLongDimension;
					
				default: break;
			}
		}
		
		return 0;
	}
	
	public int getHeight() {
		if(mOrientation != null) {
			switch(mOrientation) {
				case PORTRAIT:
					return mLongDimension;
					
				case LANDSCAPE:
					return mShortDimension;
					
				default: break;
			}
		}
		
		return 0;
	}
	
	public TextView getLoadingScreenTextView() {
		return mLoadingScreenTextView;
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	//CLEANUP
	public void freeWebView() {
		// Unlike cleanUpWebView, this keeps the reference, so getWebView still returns the view
		// afterwards.
		if(mWebView != null) {
			mWebView.free();
		}
	}
	
	public void cleanUpWebView() {
		// Clearing the field makes getWebView return null, and later calls do nothing. System.gc
		// is only a request to the runtime.
		if(mWebView != null) {
			mWebView.cleanUp();
			mWebView = null;
			
			System.gc();
		}
	}
	
	/**
	 * Applies a new width, height and scale. Any argument of zero or less keeps the current value,
	 * and the method returns false when nothing differs. For example, landscape Large at 1280x800
	 * with scale 1.35, called with (0, 0, 1.5), changes only the scale: the content becomes
	 * 1920x1200 and the text 54/1.35*1.5 = 60. mOrientation must be non-null and createContentView
	 * must have run first.
	 */
	public boolean updateResourceViews(int width, int height, float scaleFactor) {
		int widthThreshold = 0;
		int heightThreshold = 0;
		
		switch(mOrientation) {
			case PORTRAIT:
				widthThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_SHORT;
				heightThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_LONG;
				break;
				
			case LANDSCAPE:
				widthThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_LONG;
				heightThreshold = PropellerSDKResources.CONTENT_SIZE_THRESHOLD_SHORT;
				break;
				
			default: break;
		}
		
		boolean widthChanged = false;
		if(width <= 0) {
			width = this.getWidth();
		} else if(width != this.getWidth()) {
			widthChanged = true;
		}
		
		boolean heightChanged = false;
		if(height <= 0) {
			height = this.getHeight();
		} else if(height != this.getHeight()) {
			heightChanged = true;
		}
		
		float resizeFactor = 1.0f;
		// The resize factor affects only the text. It is 2.5 when a Small instance now meets the
		// thresholds, 0.4 when a Large one falls below them, and 1 otherwise.
		if(width >= widthThreshold && height >= heightThreshold) {
			if(this instanceof PropellerSDKResourcesSmall) {
				resizeFactor = mResizeScaleFactor;
			}
		} else {
			if(this instanceof PropellerSDKResourcesLarge) {
				resizeFactor = mResizeScaleFactor;
			}
		}
		
		boolean scaleChanged = false;
		if(scaleFactor <= 0) {
			scaleFactor = mScaleFactor;
		} else if(scaleFactor != mScaleFactor) {
			scaleChanged = true;
		}
		
		boolean resourceViewsUpdated = true;
		
		if(widthChanged || heightChanged || scaleChanged) {
			ViewGroup.LayoutParams contentLayoutParams = mContentLayout.getLayoutParams();
			
			if(widthChanged || scaleChanged) {
				contentLayoutParams.width = Math.round((float)width * scaleFactor);
			}
			
			if(heightChanged || scaleChanged) {
				contentLayoutParams.height = Math.round((float)height * scaleFactor);
			}
			
			if(scaleChanged && mLoadingScreenTextView != null) {
				// The stored size holds the old mScaleFactor, which is swapped for the new one.
				mLoadingScreenTextView.setTextSize(this.getLoadingScreenTextSize() / mScaleFactor * scaleFactor * resizeFactor);
			}
			
			// After this, getWidth and getHeight return the new values. shortDimensionChanged
			// records whether the side the gradient radius depends on has moved.
			boolean shortDimensionChanged = false;
			switch(mOrientation) {
				case PORTRAIT:
					shortDimensionChanged = (mShortDimension != width);
					mLongDimension = height;
					mShortDimension = width;
					
					break;
					
				case LANDSCAPE:
					shortDimensionChanged = (mShortDimension != height);
					mLongDimension = width;
					mShortDimension = height;
					
					break;
					
				default:
					shortDimensionChanged = false;
					break;
			}
			
			// The scale is stored before the radius is recomputed, so the radius uses the new
			// value: 800*1.5 = 1200.
			mScaleFactor = scaleFactor;
			
			if(shortDimensionChanged || scaleChanged) {
				mBackgroundDrawable.setGradientRadius((float)mShortDimension * mScaleFactor);
			}
		} else {
			resourceViewsUpdated = false;
		}
		
		return resourceViewsUpdated;
	}
	
	public void hideLoadingScreen() {
		// Nulling both fields makes a second call do nothing, and getLoadingScreenTextView then
		// returns null.
		if(mLoadingScreenLayout != null) {
			mContentLayout.removeView(mLoadingScreenLayout);
			
			mLoadingScreenTextView = null;
			mLoadingScreenLayout = null;
		}
	}
	
	//ABSTRACT METHODS
	protected abstract int getSuggestedLongContentDimension();
	/**
	 * Together with the long-side hook, this supplies the design size that the constructor scales
	 * to fit the screen.
	 */
	protected abstract int getSuggestedShortContentDimension();
	
	
	//STATIC VARIABLES
	private static PropellerSDKResources sInstance;
	
	private static final String LOADING_SCREEN_TEXT = "Do GooD.";
	private static final int LOADING_SCREEN_TEXT_COLOR = Color.WHITE;
	private static final Typeface LOADING_SCREEN_TEXT_TYPEFACE = Typeface.SANS_SERIF;
	
	//VARIABLES
	private int mLongDimension;
	/**
	 * Starts as the subclass design size; updateResourceViews replaces it, and the long side, with
	 * the values passed in.
	 */
	private int mShortDimension;
	
	private GradientDrawable mBackgroundDrawable;
	
	/**
	 * This is the current fit scale. Content size, text size and gradient radius are all derived
	 * from it.
	 */
	private float mScaleFactor;
	private float mResizeScaleFactor;
	/**
	 * Set once in the constructor. Later text changes go straight to the view without updating
	 * this value.
	 */
	private float mLoadScreenTextSize;
	
	private PropellerSDKOrientation mOrientation;
	
	/**
	 * Set by createContentView and read by the cleanup and resize methods.
	 */
	private PropellerSDKWebView mWebView;
	private ViewGroup mContentLayout;
	private ViewGroup mLoadingScreenLayout;
	private TextView mLoadingScreenTextView;
}
