package org.welnofen.lib.propeller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The built-in invite or share dialog, used when the host handles neither. It shows the short
 * message and the link; posting hands the subject and the long message with the link to Android's
 * share chooser.
 */
class PropellerSDKSocialPostDialog extends Dialog {
	
	public PropellerSDKSocialPostDialog(Context context, PropellerSDKSocialAction action, String subject, String longMessage, String shortMessage, String link) {
		super(context);
		
		// Any action other than INVITE, LOGIN included, is titled Share; the title also labels the
		// post button and the chooser.
		final String title = (action == PropellerSDKSocialAction.INVITE) ? "Invite" : "Share";
		final Intent postIntent = new Intent(Intent.ACTION_SEND);
		postIntent.setType("text/plain");
		postIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The post text is the long message, one space, then the link; a null part is written as
		// "null".
		postIntent.putExtra(Intent.EXTRA_TEXT, longMessage + " " + link);
		
		setTitle(title);
		
		TextView messageTextView = new TextView(context);
		messageTextView.setText(shortMessage + "\n" + link);
		
		Button postButton = new Button(context);
		postButton.setText(title);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getContext().startActivity(Intent.createChooser(postIntent, title));
				// dismiss, unlike the cancel button's cancel(), does not fire a cancel listener,
				// so a post can be told apart from a cancel.
				dismiss();
			}
		});
		
		Button cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		
		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(messageTextView);
		contentView.addView(postButton);
		contentView.addView(cancelButton);
		setContentView(contentView);
	}
}
