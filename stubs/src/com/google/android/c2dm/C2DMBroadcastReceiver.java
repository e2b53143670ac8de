/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm): the manifest receiver that takes
 * the push service's broadcasts and starts the app's receiver service with them.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // No result code is set, unlike the library's receiver.
        C2DMBaseReceiver.runIntentInService(context, intent);
    }
}
