/*
 * Robolectric tests that drive CVGameActivity end to end. Each test writes a registered user's
 * preferences and installed assets, builds the activity and usually hands its GL view a surface,
 * so that the engine, the game server and push delivery run under AppStart's control. Tests wait
 * with until(), which fails with "timed out" if the condition still does not hold. They then read
 * the screen's fields directly (HUD views, splash background, the touch flag and the tutorial
 * flags) and, where no accessor exists, private engine fields by reflection. Engine and GameServer
 * keep static state across tests, so a test resets the values it depends on.
 */
package com.aldator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.build.CVBuildActivity;
import com.aldator.game.earningui.CVEarning;
import com.aldator.gameengine.graphics.CVTextureLoader;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.gameengine.network.CVHttpTask;
import com.aldator.myparty.CVMyParty;
import com.aldator.setup.CVSettings;
import com.aldator.utils.CVUtils;
import com.google.android.c2dm.C2DMessaging;

import java.io.File;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.engine.Engine;
import standin.push.PushService;
import standin.server.GameServer;
import standin.start.AppStart;

/** The game screen as the installer starts it; the tests play the window system's part for its GL view. */
@RunWith(RobolectricTestRunner.class)
public class CVGameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This stays null until start() runs, so close() skips tests that never built a screen; the
     * back test destroys the screen itself and nulls this field.
     */
    private ActivityController<CVGameActivity> game;
    private CVGameActivity a;

    @Before
    public void device() throws Exception {
        AppStart.device();
    }

    @After
    public void close() {
        if (game != null) {
            // Pause, stop and destroy run in the order a real finish goes through, so the next
            // test starts with no live game screen.
            game.pause().stop().destroy();
        }
    }

    /** A registered user's device after the installer unpacked the bundled assets. */
    private void install(String user, boolean newUser) throws Exception {
        // Written with commit, which is synchronous, so the user id, new-user flag and avatar
        // index are on disk before the activity reads them.
        app.getSharedPreferences("aldator", 0).edit().putString("userid", user).putBoolean("newuser", newUser)
                .putInt("avatar", 2).commit();
        GameScreen.installAssets();
    }

    private void start(String user, boolean newUser, boolean surface) throws Exception {
        install(user, newUser);
        game = Robolectric.buildActivity(CVGameActivity.class).setup();
        a = game.get();
        // Tests that pass false get a GL view without a surface, to check what the screen does
        // before the window system provides one.
        if (surface) {
            surface();
        }
    }

    /** The window system gives the GL view its surface. */
    private void surface() {
        AppStart.surfaces(a.getWindow().getDecorView());
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        AppStart.runUntil(done);
        // runUntil can return without the condition holding, so the condition is checked once more
        // and a miss fails the test.
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean splashCleared() {
        // Clearing the splash detaches its background view, so a null parent means the farm is
        // showing.
        return a.mSplashScreenBackground.getParent() == null;
    }

    private String sd(int path) throws Exception {
        // Gives the SD card root plus the given path resource formatted with cache_base, e.g. the
        // asset, splash or downloads folder.
        return CVUtils.getSDCardPath() + app.getString(path, app.getString(R.string.cache_base));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_title));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class; setAccessible
        // lets the test read private engine state that has no accessor.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the farm until it answers with a dialog over this one: touch reaches the game again. */
    private void untilAFarmTapShowsADialogOver(Dialog before) throws InterruptedException {
        until(() -> {
            touch(MotionEvent.ACTION_DOWN, 201, 150);
            touch(MotionEvent.ACTION_UP, 201, 150);
            // A down/up pair at (201,150) is a tap. It is retried because the game may still
            // ignore touch for a while after a dialog closes, and comparing references rules out
            // the dialog that was already there.
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private void touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, so (100,100,140,100) makes two pointers, ids 0 and 1,
        // at x 100 and 140.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Both times are now and the remaining arguments are zero or one; the event goes through
        // dispatchTouchEvent, so it takes a real touch's path, including the activity's own
        // filtering.
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void newUserEntersTheGameBehindTheExpiryDialog() throws Exception {
        start("ann", true, true);
        // The continue button appears only once loading has finished.
        until(() -> a.mContinueButtonLayout.getVisibility() == View.VISIBLE);
        // Max and progress are both 1, so the bar is full.
        assertEquals(1, a.mDownloadProgressBar.getMax());
        assertEquals(1, a.mDownloadProgressBar.getProgress());
        // The HUD shows the new farm the engine stored on the server.
        assertEquals("ann", text(a.mUserDetailsViews.userName));
        assertEquals(a.getString(R.string.SL_USERNAME_LEVEL, 1), text(a.mUserDetailsViews.level));
        // The server's record of the new farm is a query string of level, xp, gold and milk, and
        // the last two must match the HUD counters.
        assertEquals("level=1&xp=0&gold=" + text(a.mEconomyViews.goldCount) + "&milk=" + text(a.mEconomyViews.milkCount),
                GameServer.farms.get("ann"));
        assertNotNull(((BitmapDrawable) a.mUserDetailsViews.avatar.getDrawable()).getBitmap());
        assertEquals(R.drawable.welcome, shadowOf(a.mContinueButtonLayout.getBackground()).getCreatedFromResId());
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertEquals(a.getString(R.string.SL_BUILD_EXPIRED), text(expired.findViewById(R.id.custom_alert_dialog_message)));

        // The splash stays until continue is tapped, and that tap also removes the newuser key, so
        // isNewUser then reads false.
        assertFalse(splashCleared());
        a.findViewById(R.id.setup_splashmanager_continue).performClick();
        assertTrue(splashCleared());
        assertFalse(app.getSharedPreferences("aldator", 0).contains("newuser"));
    }

    @Test
    public void newPlayersWelcomeTutorialOnceAcceptedFreesTheFarm() throws Exception {
        start("ivy", true, true);
        // showTutorialDialog becomes true once the engine asks for the welcome tutorial.
        until(() -> a.showTutorialDialog);
        a.findViewById(R.id.setup_splashmanager_continue).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertEquals(a.getString(R.string.TUTOR_CROPOBJ_WELCOME), text(tutorial.findViewById(R.id.gamescreen_tutorial_message)));
        GameScreen.press(tutorial.findViewById(R.id.gamescreen_tutorial_button));
        // After the tutorial closes, focus returns to the window as it would after a dialog, and a
        // farm tap must then open a new dialog.
        until(() -> !tutorial.isShowing());
        game.windowFocusChanged(true);
        untilAFarmTapShowsADialogOver(tutorial);
    }

    @Test
    public void continueWithNoTutorialAskedFreesTheFarm() throws Exception {
        start("jo", true, true);
        until(() -> a.showTutorialDialog);
        a.showTutorialDialog = false; // an engine that asks for no tutorial
        // Kept so that the farm-tap check can tell a newly shown dialog from this one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.setup_splashmanager_continue).performClick();
        untilAFarmTapShowsADialogOver(before);
    }

    @Test
    public void engineDownloadsItsContentLoadsItsFarmAndDrawsOnTheGlThread() throws Exception {
        // A returning user whose farm the server already holds: level 3, 300 XP, 77 gold and 4
        // milk.
        GameServer.farms.put("bob", "level=3&xp=300&gold=77&milk=4");
        start("bob", false, true);
        until(this::splashCleared);
        // The content pack is unzipped into the asset folder, its top folder left out; the splash is saved.
        assertTrue(new File(sd(R.string.asset_base) + "/engine/levels.txt").isFile());
        assertTrue(new File(sd(R.string.splash_base) + "/splash.png").length() > 0);
        // The state post's answer is on the HUD, the XP bar spanning the pack's level 3 (250 to 450 XP).
        assertEquals(a.getString(R.string.SL_USERNAME_LEVEL, 3), text(a.mUserDetailsViews.level));
        assertEquals(a.getString(R.string.SL_USERNAME_XP, 300, 450), text(a.mUserDetailsViews.xp));
        // Level 3 spans 250 to 450 XP, so the bar's max is 450 - 250 = 200 and its progress is 300
        // - 250 = 50.
        assertEquals(200, a.mUserDetailsViews.progress.getMax());
        assertEquals(50, a.mUserDetailsViews.progress.getProgress());
        assertEquals("77", text(a.mEconomyViews.goldCount));
        assertEquals("4", text(a.mEconomyViews.milkCount));
        // The texture cache sits at mGame, then its m_textManager, then mTexCache, all reached by
        // reflection.
        Map<?, ?> textures = (Map<?, ?>) field(field(field(a, "mGame"), "m_textManager"), "mTexCache");
        until(() -> textures.containsKey("farm/ground.png"));
        // Textures load on the GL thread, so the cache is polled; the ground texture must come out
        // 256 px wide.
        assertEquals(256f, ((CVTextureObject) textures.get("farm/ground.png")).mWidth, 0);
    }

    @Test
    public void hudButtonsOpenTheScreensTheEngineNames() throws Exception {
        start("cy", true, true);
        until(() -> a.mContinueButtonLayout.getVisibility() == View.VISIBLE);
        // Buttons, screens and request codes line up by index: build opens CVBuildActivity with 2,
        // wall CVMyParty with 5, get milk CVEarning with 4, my party CVMyParty with 1, and
        // settings CVSettings with 3.
        int[] buttons = {R.id.gamescreen_build, R.id.gamescreen_wall, R.id.gamescreen_ctrls_economydisplay_getmilk,
                R.id.gamescreen_myParty, R.id.gamescreen_settings};
        Class<?>[] screens = {CVBuildActivity.class, CVMyParty.class, CVEarning.class, CVMyParty.class, CVSettings.class};
        int[] requests = {2, 5, 4, 1, 3};
        IntentForResult started = null;
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // Idling the main looper lets a start posted by the click happen before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requests[i], started.requestCode);
        }
        // The child screen returns: touch stays blocked until the game screen is back.
        game.pause();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is paused before the result arrives, so mIgnoreTouch can be seen still set
        // until resume.
        assertTrue(a.mIgnoreTouch);
        game.resume();
        until(() -> !a.mIgnoreTouch);

        // Objective: the current objective's tutorial, held back while the welcome image shows.
        a.findViewById(R.id.gamescreen_objective).performClick();
        until(() -> a.showTutorialDialog);
        assertEquals("TUTOR_CROPOBJ_WELCOME", a.mTutorialStringKey);
        // Home: the own HUD again, touch released.
        a.mUserDetailsViews.userName.setText("");
        a.findViewById(R.id.gamescreen_home).performClick();
        until(() -> !a.mIgnoreTouch);
        assertEquals("cy", text(a.mUserDetailsViews.userName));
    }

    @Test
    public void textureWaitedForOffTheGlThreadLetsTheGlThreadUseTheManagerMeanwhile() throws Exception {
        start("max", false, true);
        until(this::splashCleared);
        CVTextureLoader.TextureManager textures = (CVTextureLoader.TextureManager) field(field(a, "mGame"), "m_textManager");
        Map<?, ?> cache = (Map<?, ?>) field(textures, "mTexCache");
        until(() -> cache.containsKey("farm/ground.png"));
        textures.releaseTextureObject("farm/ground.png");
        // The lookup runs on a plain thread, not the GL thread, so it has to wait for the GL
        // thread to load the texture.
        Thread caller = new Thread(() -> textures.getTextureObjectOnGlThread("farm/ground.png"));
        // Once the caller waits for its load, the GL thread reloads the textures first.
        ((CVGLSurfaceView) field(field(a, "mGame"), "m_surfaceView")).queueEvent(() -> {
            while (caller.getState() != Thread.State.WAITING && caller.getState() != Thread.State.TERMINATED) {
                Thread.yield();
            }
            textures.reloadTextures();
        });
        caller.start();
        // join is limited to 5000 ms; isAlive false then shows the caller was woken and finished
        // rather than left waiting.
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertTrue(cache.containsKey("farm/ground.png"));
    }

    @Test
    public void contentPackAnsweredWithAnErrorOrNoZipShowsTheError() throws Exception {
        // The content pack request is answered with 404, so the error title must name that status,
        // and no zip may be left in the downloads folder.
        GameServer.engineStatus.put("contentpack.zip", 404);
        start("lea", false, true);
        until(() -> dialogTitle().contains("404"));
        assertFalse(new File(sd(R.string.downloads_base) + "/contentpack.zip").exists());
        // The first screen is torn down before the second start so the next dialog comes from the
        // new screen; start replaces game, so close() cleans up only the second one.
        game.pause().stop().destroy();
        // Found, but no zip: it cannot be unpacked.
        GameServer.engineStatus.put("contentpack.zip", 200);
        start("lea", false, true);
        until(() -> dialogTitle().contains("ZipException"));
    }

    @Test
    public void engineRequestAnsweredWithNoBodyIsEmptyDataAndWithAnErrorStatusIsAnError() throws Exception {
        GameServer.engineStatus.put("kim", 204);
        // The engine state endpoint answers 204 for the first user and 500 for the second.
        GameServer.engineStatus.put("lou", 500);
        String[] users = {"kim", "lou"};
        // A concurrent map, because the callbacks and the polling in until() need not run on the
        // same thread.
        Map<Integer, CVHttpTask.HttpResponse> answers = new ConcurrentHashMap<>();
        for (int i = 0; i < users.length; i++) {
            // The callback is answers::put, so each response is stored under its task id, 0 or 1.
            new CVHttpTask(i, answers::put, "ua", null, 24000, 100).execute(new CVHttpTask.HttpRequest(
                    CVHttpTask.HttpRequest.METHOD_POST, GameServer.BASE + "/engine/state/" + users[i], ""));
        }
        until(() -> answers.size() == 2);
        // 204 with no body counts as COMPLETE with an empty response, while 500 counts as ERROR.
        assertEquals(CVHttpTask.ResponseStatus.COMPLETE, answers.get(0).status);
        assertEquals("", answers.get(0).response);
        assertEquals(CVHttpTask.ResponseStatus.ERROR, answers.get(1).status);
    }

    @Test
    public void farmTouchReachesTheEngineOnceTheSurfaceIsReady() throws Exception {
        // Without a surface, the tap below must not reach the engine.
        start("dan", false, false);
        until(this::splashCleared);
        Engine.tapX = -1; // the engine keeps its last tap from an earlier test
        touch(MotionEvent.ACTION_DOWN, 201, 150);
        touch(MotionEvent.ACTION_UP, 201, 150);
        assertEquals(-1, Engine.tapX, 0);

        surface();
        // The touch filter shifts by (+50, -80); the engine maps the tap through its view.
        until(() -> {
            Engine.tapX = -1;
            touch(MotionEvent.ACTION_DOWN, 201, 150);
            touch(MotionEvent.ACTION_UP, 201, 150);
            // The filter's shift turns (201,150) into (251,70); the engine then subtracts its view
            // offset and divides by its zoom, so with viewX 0 and zoom 2 the tap's x is 125.5.
            return Engine.tapX == (251 - Engine.viewX) / Engine.zoom && Engine.tapY == (70 - Engine.viewY) / Engine.zoom;
        });
        // Saved so the later asserts compare against the view as it was before these gestures.
        float viewX = Engine.viewX, viewY = Engine.viewY, zoom = Engine.zoom;
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 200);
        touch(MotionEvent.ACTION_MOVE, 160, 220);
        touch(MotionEvent.ACTION_UP, 160, 220);
        assertEquals(viewX + 30, Engine.viewX, 0);
        // The first move, 30 px, only begins the drag; the second moves the view by (30,20), from
        // (130,200) to (160,220).
        assertEquals(viewY + 20, Engine.viewY, 0);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The action carries pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT, so the
        // new pointer is the second one.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 100);
        touch(MotionEvent.ACTION_MOVE, 90, 100, 180, 100);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 100, 180, 100);
        touch(MotionEvent.ACTION_UP, 90, 100);
        // Fingers 60 px apart, then 90: the farm zooms by 1.5.
        assertEquals(zoom * 1.5, Engine.zoom, 1e-4);
        // The pinch leaves the view's x where the drag put it.
        assertEquals(viewX + 30, Engine.viewX, 0);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 200);
        // This drag is cancelled right after the move that only began it.
        touch(MotionEvent.ACTION_CANCEL, 130, 200);
        // The next drag begins anew: its first move past the threshold only begins it.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 200);
        touch(MotionEvent.ACTION_MOVE, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        // Only the last drag's second move adds 30, making 60 from the saved viewX, so the
        // cancelled drag moved nothing.
        assertEquals(viewX + 60, Engine.viewX, 0);
    }

    @Test
    public void backAsksThenQuitsAndReleasesTheSound() throws Exception {
        start("eve", false, false);
        // Back shows the quit dialog instead of finishing at once.
        a.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.quitgame), text(quit.findViewById(R.id.custom_alert_dialog_message)));
        // OK sits in the negative slot.
        quit.findViewById(R.id.custom_alert_dialog_btn_negative).performClick();
        assertTrue(a.isFinishing());
        game.pause().stop().destroy();
        // The screen has already been destroyed here, so nulling game keeps close() from running
        // the lifecycle again; afterwards no CVObjectRegistry instance may remain.
        game = null;
        assertFalse(CVObjectRegistry.isInstanceAvailable());
    }

    @Test
    public void hostLostWhilePlayingShowsConnectionRequired() throws Exception {
        start("fay", false, true);
        until(this::splashCleared);
        // The worker's uncaught exception has an UnknownHostException as its cause, and the screen
        // must turn it into its connection-required alert.
        Thread worker = new Thread(() -> {
            throw new RuntimeException(new UnknownHostException("api.server.example"));
        });
        worker.start();
        worker.join();
        // The alert is posted to the main looper, so the looper is idled before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.SL_NETWORK_CONNECTION_REQUIRED_0), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
        // OK on that alert finishes the game screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashStaysWhenTheEngineCannotFinishAndTheStorageErrorShows() throws Exception {
        // The downloads folder is taken by a file: the content pack cannot be saved.
        new File(sd(R.string.downloads_base)).getParentFile().mkdirs();
        // The parent folder is created first, then a plain file is put where the downloads folder
        // belongs.
        new File(sd(R.string.downloads_base)).createNewFile();
        start("gus", false, true);
        // The storage error reuses the SD-card-not-found title, and the splash must stay up behind
        // it.
        until(() -> dialogTitle().equals(a.getString(R.string.sdcard_notfound_tittle)));
        assertFalse(splashCleared());
    }

    @Test
    public void pushRegistrationReachesTheServer() throws Exception {
        GameServer.User user = new GameServer.User();
        // The server-side user record starts with an empty push token and is registered before the
        // game starts.
        GameServer.users.put("hal", user);
        start("hal", false, false);
        PushService.run(app);
        until(() -> !user.pushToken.isEmpty());
        // The token the server received is the C2DM registration id, and the same value is stored
        // under PushToken in the preferences.
        assertEquals(C2DMessaging.getRegistrationId(app), user.pushToken);
        assertEquals(user.pushToken, app.getSharedPreferences("aldator", 0).getString("PushToken", null));
    }
}
