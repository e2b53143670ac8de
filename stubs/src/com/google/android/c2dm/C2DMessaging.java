/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm): asks the push service (on a device,
 * Google Services Framework) for a registration id and keeps the id it answered with.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

    /** The answer comes later, as a registration intent to the app's receiver service. */
    public static void register(Context context, String senderId) {
        Intent intent = new Intent(REGISTER).setPackage("com.google.android.gsf");
        // FLAG_IMMUTABLE is passed where the library passed no flags, since current Android
        // requires a mutability flag.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    /** The registration id, or "" before the push service answered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).getString("dm_registration", "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit()
                .putString("dm_registration", registrationId).commit();
    }
}
