/*
 * Plays the game screen's dialogs through taps. A tap on an empty plot opens the seed chooser, and
 * a chosen seed is planted and followed by its status panel. The panel's buttons then spend gold
 * or milk or open the store. Each test starts a fresh GameScreen for a user with no stored farm,
 * so the HUD begins at 500 gold and 10 milk and every expected count is a subtraction from that.
 * Dialogs are told apart by miDialogType: 2 for the chooser, 1 for the panel and 3 for the
 * tutorial.
 */
package com.aldator.game.dialog;

import static com.aldator.game.GameScreen.dialog;
import static com.aldator.game.GameScreen.press;
import static com.aldator.game.GameScreen.row;
import static com.aldator.game.GameScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.game.GameScreen;
import com.aldator.game.earningui.CVEarning;
import com.aldator.gameengine.utilities.CVUtilities;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** The chooser, the status panel and the tutorial, opened by the engine stand-in on the game screen (500 gold, 10 milk). */
@RunWith(RobolectricTestRunner.class)
public class CVDialogTest {
    private GameScreen g;
    private CVGameActivity a;

    @Before
    public void start() throws Exception {
        // No farm is passed, so the server keeps none for this user and the HUD starts at 500 gold
        // and 10 milk.
        g = new GameScreen("ann", null);
        a = g.a;
    }

    @After
    public void close() {
        g.close();
    }

    private static String title() {
        return text(dialog(), R.id.custom_alert_dialog_title);
    }

    private void storeOpened() {
        // getNextStartedActivity consumes the start it returns, so each call checks a new one.
        assertEquals(CVEarning.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnAnEmptySpotListsTheSeedsAndTheChosenOneIsPlanted() throws Exception {
        Dialog list = g.tapFarm();
        assertEquals(2, ((CVDialog) list).miDialogType);
        View corn = row(list, 0);
        assertEquals("Corn", text(corn, R.id.gamescreen_selectfarmitem_itemname));
        assertEquals("20", text(corn, R.id.gamescreen_selectfarmitem_itemgoldtext));
        // The ready time is the text getTimeInString gives for 120.
        assertEquals(a.getString(R.string.SL_CHOOSE_A_ITEM_HARVEST, CVUtilities.getTimeInString(a, 120)),
                text(corn, R.id.gamescreen_selectfarmitem_itemreadytime));
        assertEquals("3", text(row(list, 1), R.id.gamescreen_selectfarmitem_itemgoldtext));
        // Sunflower needs level 2.
        View sunflower = row(list, 4);
        // A row above the player's level is disabled and tells the level needed.
        assertFalse(sunflower.isEnabled());
        assertEquals(String.format(a.getString(R.string.SL_CHOOSE_A_ITEM_NOT_AVAILABLE), 2),
                text(sunflower, R.id.gamescreen_selectfarmitem_itembenefits));

        corn.performClick();
        GameScreen.idle();
        // Choosing closes the chooser, and the plot's status panel opens in its place.
        assertFalse(list.isShowing());
        Dialog panel = dialog();
        assertEquals(1, ((CVDialog) panel).miDialogType);
        assertEquals("Corn", text(panel, R.id.round_dialog_title));
        // Corn's 20 gold is taken at once: 500 - 20 = 480.
        assertEquals("480 gold 10 milk", g.hud());
    }

    @Test
    public void aPlantingIsOnTheServerAndTheNextStartShowsIt() throws Exception {
        row(g.tapFarm(), 0).performClick();
        // The save carries xp 5 for the planting and gold 480; the game is then reopened from
        // exactly that string.
        GameScreen.until(() -> "level=1&xp=5&gold=480&milk=10".equals(GameServer.farms.get("ann")));
        String farm = GameServer.farms.get("ann");
        g.close();
        g = new GameScreen("ann", farm);
        assertEquals("480 gold 10 milk", g.hud());
    }

    @Test
    public void seedsCostingMoreThanTheHudShowsGiveTheirAlertAndCloseTheList() throws Exception {
        Dialog list = g.tapFarm();
        View pumpkin = row(list, 2);
        // The row already says gold is short before it is pressed.
        assertEquals(a.getString(R.string.SL_CHOOSE_A_ITEM_NO_GOLD), text(pumpkin, R.id.gamescreen_selectfarmitem_itembenefits));
        pumpkin.performClick();
        assertEquals(a.getString(R.string.NOT_ENOUGH_GOLD_HEADER), title());
        // The refused choice closes the chooser too.
        assertFalse(list.isShowing());
        // A new tap opens a new chooser; row 3 is short of milk.
        row(g.tapFarm(), 3).performClick();
        assertEquals(a.getString(R.string.NOT_ENOUGH_MILK_HEADER), title());
        // Neither refused choice spent anything.
        assertEquals("500 gold 10 milk", g.hud());
    }

    @Test
    public void statusPanelShowsThePlotAndItsButtonsReachTheEngine() throws Exception {
        row(g.tapFarm(), 0).performClick();
        GameScreen.idle();
        Dialog panel = dialog();
        assertEquals(a.getString(R.string.STATE_STRING_SOWING), text(panel, R.id.round_dialog_status));
        assertEquals(CVUtilities.getTimeInString(a, 120) + a.getString(R.string.SL_TIME_REMAINING),
                text(panel, R.id.round_dialog_time_remaining));
        // A fresh sowing starts at progress 0 and shows 02 as the milk that finishes it.
        assertEquals(0, ((ProgressBar) panel.findViewById(R.id.round_dialog_progressbar)).getProgress());
        assertEquals("02", text(panel, R.id.round_dialog_usemilk));
        // A tap beside the panel closes it; a tap on the plot opens it again.
        press(panel.findViewById(R.id.round_dialog_layout));
        assertFalse(dialog().isShowing());
        // Tapping the planted plot again opens its panel, not the chooser.
        panel = g.tapFarm();

        press(panel.findViewById(R.id.round_dialog_protection));
        assertEquals(a.getString(R.string.SOIL_PROTECTION), title());
        assertEquals("30 gold", text(dialog(), R.id.custom_alert_dialog_message));
        dialog().findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
        GameScreen.idle();
        // Confirming protection costs 30 gold: 480 - 30 = 450.
        assertEquals("450 gold 10 milk", g.hud());

        press(panel.findViewById(R.id.round_dialog_getmilk));
        // Get milk starts CVEarning.
        storeOpened();

        press(panel.findViewById(R.id.round_dialog_usemilk));
        // Use milk spends the 2 shown, 10 - 2 = 8, and the panel closes.
        assertEquals("450 gold 8 milk", g.hud());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void useMilkWithTooLittleMilkOffersTheStore() throws Exception {
        // Strawberry: 3 milk, then 15 milk to finish at once.
        row(g.tapFarm(), 1).performClick();
        GameScreen.idle();
        Dialog panel = dialog();
        press(panel.findViewById(R.id.round_dialog_usemilk));
        // Planting took 3 milk, leaving 7, short of the 15 needed, so the panel closes and a
        // no-milk alert appears.
        assertFalse(panel.isShowing());
        assertEquals(a.getString(R.string.SL_CHOOSE_A_ITEM_NO_MILK), title());
        dialog().findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
        GameScreen.idle();
        storeOpened();
        // The alert's button only opens the store; the 7 milk stay.
        assertEquals("500 gold 7 milk", g.hud());
    }

    @Test
    public void objectiveShowsItsTutorialWhosePagesLeadToAccept() throws Exception {
        // The objective is stored before the button is pressed, so the tutorial for objective 7
        // opens.
        a.getSharedPreferences("aldator", 0).edit().putInt("farmObjective", 7).commit();
        a.findViewById(R.id.gamescreen_objective).performClick();
        GameScreen.idle();
        Dialog tutorial = dialog();
        assertEquals(3, ((CVDialog) tutorial).miDialogType);
        // The arrow over the build button hangs on it as a view tag.
        View arrow = (View) a.findViewById(R.id.gamescreen_build).getTag(R.id.view_tag_arrow_anim);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        View button = tutorial.findViewById(R.id.gamescreen_tutorial_button);
        // Page texts are looked up by name with the suffixes "", "_1" and "_2"; the press on the
        // last page is the accept.
        for (String page : new String[] {"", "_1", "_2"}) {
            assertEquals(a.getString(a.getResources().getIdentifier("TUTOR_CROPOBJ_CROPHARVESTED" + page, "string",
                    a.getPackageName())), text(tutorial, R.id.gamescreen_tutorial_message));
            press(button);
        }
        // Accept fades the bubble out, then tells the engine, which moves on to the next objective.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(tutorial.isShowing());
        // Accept moves the stored objective from 7 to 8 and hides the arrow.
        assertEquals(8, a.getSharedPreferences("aldator", 0).getInt("farmObjective", 0));
        assertEquals(View.INVISIBLE, arrow.getVisibility());
    }
}
