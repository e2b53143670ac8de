/*
 * Robolectric tests of push delivery. While the game is in front, a message with an action field
 * becomes a CVDialog whose type is that action, and one without an action becomes a toast. While
 * the game is stopped, the message becomes a notification; tapping it goes back to the game when a
 * task of the app is running, and to the splash screen when none is. A mounted card and a stored
 * user id are set before every test, and turning the pushnotification preference off silences
 * dialogs and toasts alike.
 */
package com.aldator.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.aldator.CVSplashScreen;
import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.gameengine.game.dialog.CVDialog;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.push.PushService;

/** Pushes reach the app as C2DM delivers them: through the manifest's receiver to C2DMReceiver. */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read from the shadow of the application's own NotificationManager.
     */
    ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ActivityController<CVGameActivity> game;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test runs with a stored user id in the same preferences file that CVGeneralMethods
        // reads.
        app.getSharedPreferences("aldator", Context.MODE_PRIVATE).edit().putString("userid", "anna").commit();
    }

    @After
    public void tearDown() {
        if (game != null) {
            // The rest of the lifecycle is run so that a game screen started by one test is
            // destroyed before the next test begins.
            game.pause().stop().destroy();
        }
    }

    void play() throws Exception {
        game = Robolectric.buildActivity(CVGameActivity.class).setup();
        PushService.run(app);
    }

    @Test
    public void messageWhilePlayingShowsItsDialogOrToast() throws Exception {
        play();
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob stole your corn\",\"a\":1,\"uid\":\"bob\",\"oID\":3}}");
        CVDialog stolen = (CVDialog) ShadowDialog.getLatestDialog();
        // The payload's "a" value chooses the dialog type: 1 here gives miDialogType 1, and the
        // a=2 message below gives 2.
        assertEquals(1, stolen.miDialogType);
        assertTrue(stolen.isShowing());
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob left worms on your farm\",\"a\":2,\"uid\":\"bob\",\"oID\":3,\"soID\":5}}");
        CVDialog negative = (CVDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, negative.miDialogType);
        assertTrue(negative.isShowing());
        // With no "a" field and the alert given as an object, the body text appears as a toast
        // instead of a dialog.
        PushService.send(app, "{\"aps\":{\"alert\":{\"body\":\"Bob visited your farm\"},\"uid\":\"bob\"}}");
        assertEquals("Bob visited your farm", ShadowToast.getTextOfLatestToast());
        // No notification is posted for any of the three messages while the game is in front.
        assertEquals(0, notifications.size());
    }

    @Test
    public void messageInBackgroundPostsTheNotificationWhoseTapBringsBackTheGame() throws Exception {
        play();
        // Pausing and stopping the game puts it in the background, so the next message is posted
        // as a notification instead.
        game.pause().stop();
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob visited your farm\"}}");
        // The notification is posted with R.string.app_name as its id, and the test looks it up by
        // that id.
        Notification notification = notifications.getNotification(R.string.app_name);
        assertEquals("Bob visited your farm", shadowOf(notification).getContentText().toString());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, CVGameActivity.class);
        // The running-task list has CVGameActivity on top, so handling the tap brings the game
        // back instead of the splash screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The tap is delivered by sending the notification's PendingIntent; the started activity
        // is then read from the application's shadow.
        notification.contentIntent.send();
        PushService.run(app);
        assertEquals(CVGameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapWithNoTaskOfTheAppStartsTheSplash() throws Exception {
        // play() is not called here, so no game screen and no tasks exist, and the tap must lead
        // to the splash screen.
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob visited your farm\"}}");
        notifications.getNotification(R.string.app_name).contentIntent.send();
        PushService.run(app);
        assertEquals(CVSplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selecterServiceStopsOnceTheTapIsHandled() {
        CVActivitySelecterService service = Robolectric.buildService(CVActivitySelecterService.class).create().get();
        // START_NOT_STICKY means the system is not asked to restart the service if it is killed,
        // and the service stops itself after handling one start.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, CVActivitySelecterService.class), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pushSwitchedOffReachesNothing() throws Exception {
        // Push is turned off in the preferences before the game starts.
        app.getSharedPreferences("aldator", Context.MODE_PRIVATE).edit().putBoolean("pushnotification", false).commit();
        play();
        // Dialogs shown during start-up are cleared, so a null latest dialog proves that neither
        // message showed one.
        ShadowDialog.reset();
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob stole your corn\",\"a\":1,\"uid\":\"bob\"}}");
        PushService.send(app, "{\"aps\":{\"alert\":\"Bob visited your farm\"}}");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
