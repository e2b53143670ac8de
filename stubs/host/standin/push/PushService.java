/*
 * Stand-in for Google's C2DM push service (on a device, part of Google Services Framework). It answers
 * the app's registration requests with a registration id and delivers push messages, both as C2DM does:
 * a broadcast to the app's C2DMBroadcastReceiver, which starts the app's receiver service. Under
 * Robolectric nothing runs a started service, so this class also plays the system's part of running the
 * services the app started; it returns once each has handled its intent (an IntentService on its own thread).
 */
package standin.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public final class PushService {
    private static int sRegistrations;

    /** Answers the registrations the app asked for and runs the services it started. */
    public static void run(Application app) throws ClassNotFoundException {
        ShadowApplication system = shadowOf(app);
        for (Intent intent = system.getNextStartedService(); intent != null; intent = system.getNextStartedService()) {
            if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
                PendingIntent sender = intent.getParcelableExtra("app");
                // The id joins package, sender and a counter, unlike the opaque id C2DM issues; an
                // error reply is never sent.
                deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id",
                        sender.getCreatorPackage() + ":" + intent.getStringExtra("sender") + ":" + ++sRegistrations));
            } else if (intent.getComponent() != null) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Builds a new instance with start id 1 each time, where Android reuses a running
                // service and numbers its starts.
                Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
                for (int i = 0; i < 500 && started instanceof IntentService && !shadowOf(started).isStoppedBySelf(); i++) {
                    LockSupport.parkNanos(10_000_000);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Delivers a push message, the JSON payload the app reads, to the app. */
    public static void send(Application app, String payload) throws ClassNotFoundException {
        deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
    }

    private static void deliver(Application app, Intent intent) throws ClassNotFoundException {
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        run(app);
    }
}
