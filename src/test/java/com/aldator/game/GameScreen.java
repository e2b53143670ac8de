/*
 * Builds the game screen for a given user the way a first launch after install leaves it. It then
 * offers the inputs and readings the tests need: touches, push messages, the latest dialog,
 * chooser rows and HUD counts. The constructor's order matters. The server farm, the stored user
 * id and the unpacked assets must all exist before the activity is built, so the game finds them
 * while starting. Every input ends by idling the main looper. tapFarm and push go through
 * untilDialog, which keeps running the app until a dialog that was not already showing appears.
 */
package com.aldator.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.utils.CVUtils;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.push.PushService;
import standin.server.GameServer;
import standin.start.AppStart;

/** Test helper: the game screen of a registered user, as the installer leaves it, and the touches a player makes. */
public final class GameScreen {
    public final ActivityController<CVGameActivity> controller;
    public final CVGameActivity a;

    /** farm: the farm the server stored for user, or null. */
    public GameScreen(String user, String farm) throws Exception {
        AppStart.device();
        if (farm != null) {
            // A null farm leaves the server map for this user as it is.
            GameServer.farms.put(user, farm);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("aldator", 0).edit().putString("userid", user).commit();
        installAssets();
        controller = Robolectric.buildActivity(CVGameActivity.class).setup();
        a = controller.get();
        AppStart.surfaces(a.getWindow().getDecorView());
        // Returns only once the splash background is detached, so callers begin on a ready screen.
        until(() -> a.mSplashScreenBackground.getParent() == null);
    }

    /** The installer's work: R.raw.cvassets unpacked into the asset folder on the SD card. */
    public static void installAssets() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        CVUtils.unzip(app.getResources().openRawResource(R.raw.cvassets),
                CVUtils.getSDCardPath() + app.getString(R.string.asset_base) + "/", null);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        AppStart.runUntil(done);
        // The condition is checked again, so a wait that ends with it still false fails here with
        // "timed out" rather than later.
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        // The most recent dialog, which may already be dismissed; callers check isShowing
        // themselves.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of view id in a row or a dialog. */
    public static String text(Object parent, int id) {
        // Any parent that is neither a Dialog nor a View throws ClassCastException, as does a
        // found view that is not a TextView.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** A finger put down on the view and lifted. */
    public static void press(View view) {
        // Both events carry time 0 and point 0,0 in the view's coordinates; the looper is idled
        // afterwards so the touch's posted work has run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Taps on the farm (the same spot each time), until the engine answers one with a dialog. */
    public Dialog tapFarm() throws InterruptedException {
        return untilDialog(true, () -> {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // Fresh times from uptimeMillis make each pass a new gesture at the fixed point
                // 201,150.
                a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 201, 150, 0));
            }
        });
    }

    /** A push message delivered (action a, from user), until the engine answers with a dialog. */
    public static Dialog push(int action, String user, int object) throws Exception {
        return untilDialog(false, () -> send(action, user, object));
    }

    public static void send(int action, String user, int object) {
        try {
            // The user id and the numbers go into the JSON text verbatim, so the user id must hold
            // no quote or backslash.
            PushService.send(RuntimeEnvironment.getApplication(), "{\"aps\":{\"alert\":\"news\",\"uid\":\"" + user
                    + "\",\"a\":" + action + ",\"oID\":" + object + "}}");
        } catch (ClassNotFoundException e) {
            // Wrapped in an AssertionError so callers need not declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the trigger (again each step if repeat), then the app, until a dialog not showing before shows. */
    private static Dialog untilDialog(boolean repeat, Runnable trigger) throws InterruptedException {
        // A dialog already on screen is remembered so it is not taken for the answer; a latest
        // dialog that is no longer showing counts as none.
        Dialog before = dialog() != null && dialog().isShowing() ? dialog() : null;
        BooleanSupplier shown = () -> dialog() != before && dialog().isShowing();
        // A one-shot trigger such as a push is sent once here; repeating taps are sent inside the
        // loop instead.
        if (!repeat) {
            trigger.run();
        }
        until(() -> {
            // The trigger is re-run only while nothing new shows, so no extra tap lands after the
            // answer.
            if (repeat && !shown.getAsBoolean()) {
                trigger.run();
            }
            idle();
            return shown.getAsBoolean();
        });
        return dialog();
    }

    /** Row i of the item chooser's list. */
    public static View row(Dialog chooser, int i) {
        ListView list = chooser.findViewById(R.id.gamescreen_selectfarmitem_itemlist);
        // getView with a null convert view builds a fresh row on each call, not the one on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** The HUD's gold and milk counts. */
    public String hud() {
        View hud = a.getWindow().getDecorView();
        // A user with no stored farm reads "500 gold 10 milk" here.
        return text(hud, R.id.gamescreen_ctrls_economydisplay_gold_count) + " gold "
                + text(hud, R.id.gamescreen_ctrls_economydisplay_milk_count) + " milk";
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
