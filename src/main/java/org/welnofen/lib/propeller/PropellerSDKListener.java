package org.welnofen.lib.propeller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Abstract class for the implementation of the library callback
 */
public abstract class PropellerSDKListener {
	/**
	 * Callbacks for the SDK Multiplayer, Challenge and Exit messages
	 */
	public abstract void sdkCompletedWithExit();
	/**
	 * Called when the SDK returns a match to start; config holds the match details.
	 */
	public abstract void sdkCompletedWithMatch(Bundle config);
	/**
	 * Called when the SDK fails; message describes the failure and params may carry extra detail.
	 */
	public abstract void sdkFailed(String message, Bundle params);
	
	/**
	 * Callbacks for the social functionality
	 */
	@SuppressWarnings("unused")
	public boolean sdkSocialLogin(Context context, boolean allowCache) {
		//Template for social login implementation
		
		return false;
	}
	
	/**
	 * Return true when the host app handled the share; the default returns false and does nothing.
	 */
	@SuppressWarnings("unused")
	public boolean sdkSocialShare(Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
		//Template for social share implementation
		
		return false;
	}
	
	/**
	 * Return true when the host app handled the invite; the default returns false and does
	 * nothing.
	 */
	@SuppressWarnings("unused")
	public boolean sdkSocialInvite(Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
		//Template for social invite implementation
		
		return false;
	}

	/**
	 * Callbacks for the SDK activity creation and status
	 */
	@SuppressWarnings("unused")
	public void sdkOnCreate(Context context, Bundle savedInstanceState) {
		//Template for custom onCreate implementation from within the SDK
	}

	/**
	 * The lifecycle hooks below do nothing by default; override only the ones the game needs, each
	 * getting the SDK activity as context.
	 */
	@SuppressWarnings("unused")
	public void sdkOnRestart(Context context) {
		//Template for custom onRestart implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnStart(Context context) {
		//Template for custom onStart implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {
		//Template for custom onRestoreInstanceState implementation from within the SDK
	}
	
	/**
	 * Passes through the activity results the SDK activity receives, so a host login or share flow
	 * can read its own request codes.
	 */
	@SuppressWarnings("unused")
	public void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		//Template for custom onActivityResult implementation from within the SDK
	}
	
	@SuppressWarnings("unused")
	public void sdkOnResume(Context context) {
		//Template for custom onResume implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnPause(Context context) {
		//Template for custom onPause implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnSaveInstanceState(Context context, Bundle outState) {
		//Template for custom onSaveInstanceState implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnStop(Context context) {
		//Template for custom onStop implementation from within the SDK
	}

	@SuppressWarnings("unused")
	public void sdkOnDestroy(Context context) {
		//Template for custom onDestroy implementation from within the SDK
	}
}
