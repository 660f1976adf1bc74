/*
 * Stand-in for the push system's client base class (com.google.android.gcm.GCMBaseIntentService),
 * which no registry serves: an IntentService that hands the push system's registration and message
 * intents to the subclass's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Routes registration intents to onRecoverableError, onError, onUnregistered or onRegistered, and
 * received messages to onMessage; any other action is dropped.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * Returns whether the push system should retry; it does by default.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();

        if (INTENT_REGISTRATION.equals(action)) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);

            if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                // The result is ignored here, whereas the library schedules a backoff retry when
                // it returns true.
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else {
                onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else if (INTENT_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
