/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm), which was never published as an
 * artifact: the base of the app's receiver service. It dispatches what the push service sends (a
 * registration id or an error, a message) to the app's overrides.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The app's receiver service, which C2DMBroadcastReceiver starts. */
    private static String sClassName = "com.aldator.c2dm.C2DMReceiver";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    public static void updateClassName(String receiverServiceClassName) {
        sClassName = receiverServiceClassName;
    }

    /** Hands an intent of the push service to the app's receiver service. */
    static void runIntentInService(Context context, Intent intent) {
        // No wake lock is taken here, unlike the C2DM library, which held one until the service
        // had handled the intent.
        intent.setClassName(context, sClassName);
        context.startService(intent);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (REGISTRATION.equals(intent.getAction())) {
            // An unregistered answer and a SERVICE_NOT_AVAILABLE error are not handled apart, so
            // there is no onUnregistered and no retry as in the library.
            String id = intent.getStringExtra("registration_id");
            C2DMessaging.setRegistrationId(context, id == null ? "" : id);
            try {
                if (id != null) {
                    onRegistered(context, id);
                } else {
                    onError(context, intent.getStringExtra("error"));
                }
            } catch (IOException e) {
                Log.e("C2DM", "onRegistered", e);
            }
        }
    }
}
