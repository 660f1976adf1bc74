/*
 * Exposes a message() method to page JavaScript and hands each string to the activity's
 * handleProtocolAction on the UI thread.
 */
package org.welnofen.lib.propeller;

import android.webkit.JavascriptInterface;

class PropellerSDKJSInterface {
	
	public PropellerSDKJSInterface(PropellerSDKActivity activity) {
		mActivity = activity;
	}
	
	@JavascriptInterface
	public void message(final String message) {
		// JavaScript interface calls arrive off the UI thread, so the work is posted before the
		// activity handles it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.handleProtocolAction(message);
			}
		});
	}
	
	private PropellerSDKActivity mActivity;
	
}
