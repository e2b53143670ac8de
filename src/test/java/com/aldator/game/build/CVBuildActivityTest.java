/*
 * Runs the Build flow from the game screen through CVBuildActivity and CVBuildItemsActivity and
 * back. It checks the item cells, the cost taken from the HUD, the server copy of the farm, the
 * redesign bar and the tutorial gates. startGame stores the user and the tutorial objective,
 * builds the game and waits until the HUD reads 500 gold. openBuild and openCategory click through
 * and rebuild each started activity from its captured intent. Results are handed back with
 * receiveResult in child-to-parent order, so each parent sees what its child returned.
 */
package com.aldator.game.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.game.GameScreen;
import com.aldator.game.CVGameActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;
import standin.start.AppStart;

/** The build screen opened from the running game's Build button, as the engine answers it. */
@RunWith(RobolectricTestRunner.class)
public class CVBuildActivityTest {
    static Application app;
    static ActivityController<CVGameActivity> game;
    /**
     * The intents last captured by openBuild and openCategory, kept so results can be delivered
     * against them and screens rebuilt from them.
     */
    static Intent buildIntent, itemsIntent;

    /** A registered user's game at a tutorial objective, its surface given, the engine's HUD filled (500 gold, 10 milk). */
    static CVGameActivity startGame(int objective) throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.device();
        // Both values are committed before the activity is built, so the game finds them when it
        // starts; farmObjective picks the tutorial step.
        app.getSharedPreferences("aldator", 0).edit().putString("userid", "bo").putInt("farmObjective", objective).commit();
        GameScreen.installAssets();
        game = Robolectric.buildActivity(CVGameActivity.class).setup();
        AppStart.surfaces(game.get().getWindow().getDecorView());
        // Gold reading "500" shows the HUD has been filled, which every later price check relies
        // on.
        AppStart.runUntil(() -> text(game.get().findViewById(R.id.gamescreen_ctrls_economydisplay_gold_count)).equals("500"));
        return game.get();
    }

    @After
    public void close() {
        game.pause().stop().destroy();
    }

    static CVBuildActivity openBuild(CVGameActivity a) {
        a.findViewById(R.id.gamescreen_build).performClick();
        // idle(0) runs only tasks already due, enough for a plain click's posted start.
        idle(0);
        buildIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CVBuildActivity.class, buildIntent).setup().get();
    }

    /** A category pressed; its item screen opens after the pressed overlay showed. */
    static CVBuildItemsActivity openCategory(CVBuildActivity b, int category) {
        b.findViewById(category).performClick();
        // The clock moves on 250 ms so the start, delayed behind the pressed overlay, fires.
        idle(250);
        itemsIntent = shadowOf(b).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CVBuildItemsActivity.class, itemsIntent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static View cell(Activity items, int index) {
        // Cells sit two to a row: index 3 is row 1, column 1; index 0 is row 0, column 0.
        return ((ViewGroup) ((ViewGroup) items.findViewById(R.id.build_items_scroller_container)).getChildAt(index / 2))
                .getChildAt(index % 2);
    }

    /** The latest alert's message; its button pressed when press is given. */
    static String alert(int press) {
        String message = text(ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_message));
        // A press of 0 only reads the message and leaves the dialog open.
        if (press != 0) {
            ShadowDialog.getLatestDialog().findViewById(press).performClick();
        }
        return message;
    }

    @Test
    public void anItemChosenIsBuiltAndItsCostLeavesTheHud() throws Exception {
        CVGameActivity a = startGame(1);
        CVBuildActivity b = openBuild(a);
        // The game stays paused while the build screens cover it and is resumed once the results
        // are in, as in the real lifecycle.
        game.pause();
        CVBuildItemsActivity items = openCategory(b, R.id.build_shops);
        // The shops button starts the item screen with type 0.
        assertEquals(0, itemsIntent.getIntExtra("com.aldator.buildItemType", -1));
        View bakery = cell(items, 0);
        assertEquals("Bakery", text(bakery.findViewById(R.id.build_item_name)));
        assertEquals("100 Gold", text(bakery.findViewById(R.id.build_item_cost)));
        assertNotNull(((ImageView) bakery.findViewById(R.id.build_item_texture)).getDrawable());
        assertEquals("5 Milk", text(cell(items, 1).findViewById(R.id.build_item_cost)));
        // The scroller is checked only after 500 ms of clock, by which time it has become visible.
        idle(500);
        assertEquals(View.VISIBLE, items.findViewById(R.id.build_items_scroller).getVisibility());

        bakery.performClick();
        // Choosing a cell finishes the item screen at once; its result goes to the build screen,
        // which finishes too, and that result goes to the game.
        assertTrue(items.isFinishing());
        shadowOf(b).receiveResult(itemsIntent, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        assertTrue(b.isFinishing());
        shadowOf(a).receiveResult(buildIntent, Activity.RESULT_OK, shadowOf(b).getResultIntent());
        game.resume();
        AppStart.runUntil(() -> "Bakery built".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bakery built", ShadowToast.getTextOfLatestToast());
        // 500 gold minus the bakery's 100 leaves 400.
        assertEquals("400", text(a.findViewById(R.id.gamescreen_ctrls_economydisplay_gold_count)));
        // The engine keeps the farm on the server.
        AppStart.runUntil(() -> "level=1&xp=0&gold=400&milk=10".equals(GameServer.farms.get("bo")));
        assertEquals("level=1&xp=0&gold=400&milk=10", GameServer.farms.get("bo"));
        // The farm now holds it: the shop lists it as purchased.
        View again = cell(Robolectric.buildActivity(CVBuildItemsActivity.class, itemsIntent).setup().get(), 0);
        assertNotNull(((ImageView) again.findViewById(R.id.build_item_purchased)).getDrawable());
    }

    @Test
    public void redesignShowsTheBarWhoseButtonsReachTheEngineAndDoneHidesIt() throws Exception {
        CVGameActivity a = startGame(1);
        // The redesign button on the build screen shows a bar on the game activity itself.
        openBuild(a).findViewById(R.id.build_redesign).performClick();
        View bar = a.findViewById(R.id.gamescreen_ctrls_redesign);
        View delete = a.findViewById(R.id.gamescreen_redesign_delete);
        View done = a.findViewById(R.id.gamescreen_redesign_done);
        idle(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Delete starts enabled, before any redesign button has been pressed.
        assertTrue(delete.isEnabled());
        // Nothing is built: the engine leaves nothing to delete or rotate.
        a.findViewById(R.id.gamescreen_redesign_rotate).performClick();
        idle(0);
        assertFalse(delete.isEnabled());
        assertFalse(a.findViewById(R.id.gamescreen_redesign_rotate).isEnabled());
        assertTrue(done.isEnabled());
        done.performClick();
        idle(0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tutorialPointsAtItsCategoryAndLeavesOnlyItEnabled() throws Exception {
        // Objective 3 points at the plants category.
        CVBuildActivity b = openBuild(startGame(3));
        idle(0);
        assertNotNull(b.findViewById(R.id.build_plants_arrow).getAnimation());
        assertNull(b.findViewById(R.id.build_animals_arrow).getAnimation());
        assertTrue(b.findViewById(R.id.build_plants).isEnabled());
        assertFalse(b.findViewById(R.id.build_shops).isEnabled());
    }

    @Test
    public void tutorialObjectivesHoldBackCategoriesAndRedesign() throws Exception {
        CVBuildActivity b = openBuild(startGame(5));
        // Before objective 12 only plants open.
        b.findViewById(R.id.build_shops).performClick();
        idle(250);
        // A held-back category starts no item screen; an alert is shown instead, and its positive
        // button is pressed to close it.
        assertNull(shadowOf(b).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.TUTOR_COMPLETE_SHOP), alert(R.id.custom_alert_dialog_btn_positive));
        openCategory(b, R.id.build_plants);
        assertEquals(3, itemsIntent.getIntExtra("com.aldator.buildItemType", -1));
        // Cancelling the item screen leaves the build screen open for the next clicks.
        shadowOf(b).receiveResult(itemsIntent, Activity.RESULT_CANCELED, null);
        // From 12 to 21 plants and animals wait too.
        app.getSharedPreferences("aldator", 0).edit().putInt("farmObjective", 15).commit();
        b.findViewById(R.id.build_plants).performClick();
        idle(0);
        assertEquals(app.getString(R.string.TUTOR_COMPLETE_SHOP), alert(R.id.custom_alert_dialog_btn_positive));
        // From 22 animals open; redesign waits until the tutorial ends.
        app.getSharedPreferences("aldator", 0).edit().putInt("farmObjective", 25).commit();
        b.findViewById(R.id.build_redesign).performClick();
        idle(0);
        // A held-back redesign does not finish the build screen.
        assertFalse(b.isFinishing());
        assertEquals(app.getString(R.string.TUTOR_COMPLETE_REDESIGN), alert(R.id.custom_alert_dialog_btn_positive));
        openCategory(b, R.id.build_animals);
        // Animals start the item screen with type 4, plants with 3.
        assertEquals(4, itemsIntent.getIntExtra("com.aldator.buildItemType", -1));
    }
}
