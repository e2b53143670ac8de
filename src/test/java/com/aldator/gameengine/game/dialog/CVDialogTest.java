/*
 * Exercises the engine's dialogs on a GameScreen helper that wraps a logged-in game activity. Each
 * test starts a farm from a query-style state string, where null takes the helper's default farm.
 * It raises a dialog by planting or by a simulated push, then checks the dialog's texts, the HUD's
 * gold and milk, the toasts, and the activities started after its buttons are pressed. The static
 * GameScreen helpers find the latest dialog, press buttons and send pushes. The @After close tears
 * the screen down so that tests share no state.
 */
package com.aldator.gameengine.game.dialog;

import static com.aldator.game.GameScreen.dialog;
import static com.aldator.game.GameScreen.press;
import static com.aldator.game.GameScreen.push;
import static com.aldator.game.GameScreen.row;
import static com.aldator.game.GameScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ProgressBar;

import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.game.GameScreen;
import com.aldator.game.earningui.CVEarning;
import com.aldator.gameengine.utilities.CVUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The engine's dialogs on the game screen: level up, and the stolen, pest and friend-farm dialogs pushes lead to. */
@RunWith(RobolectricTestRunner.class)
public class CVDialogTest {
    private GameScreen g;
    private CVGameActivity a;

    /**
     * The activity is taken from the helper so that expected strings come from the same resources
     * the dialogs use.
     */
    private void start(String farm) throws Exception {
        g = new GameScreen("ann", farm);
        a = g.a;
    }

    @After
    public void close() {
        g.close();
    }

    @Test
    public void plantingPastTheLevelsXpShowsLevelUp() throws Exception {
        // Level 2 starts at 100 XP; corn gives 5.
        start("level=1&xp=98&gold=500&milk=10");
        // Row 0 of the farm menu plants corn: 98 + 5 = 103 XP passes the 100 needed for level 2.
        // The HUD goes from 500 gold and 10 milk to 480 and 11, so planting cost 20 gold and the
        // level gave the 1 milk the dialog shows.
        row(g.tapFarm(), 0).performClick();
        GameScreen.idle();
        Dialog levelUp = dialog();
        // The level and the milk reward are shown padded to two digits, "02" and "01".
        assertEquals(a.getString(R.string.SL_LEVEL_NUMBER, "02"), text(levelUp, R.id.levelup_level));
        assertEquals(a.getString(R.string.SL_LEVEL_UP_MILK, "01"), text(levelUp, R.id.levelup_milk));
        assertEquals("Sunflower", text(levelUp, R.id.levelup_levelno));
        assertEquals("480 gold 11 milk", g.hud());
        press(levelUp.findViewById(R.id.levelup_yay));
        assertFalse(levelUp.isShowing());
    }

    @Test
    public void stolenPushOffersCleaningAndTheThiefsFarm() throws Exception {
        start(null);
        // A push of kind 1 is the stolen dialog. Item 1 shows as Corn, and the sender's name
        // appears in the message.
        Dialog stolen = push(1, "bob", 1);
        assertEquals(a.getString(R.string.SL_DIALOG_STOLEN_DESC, "bob", "Corn"), text(stolen, R.id.gamescreen_stolen_message));
        press(stolen.findViewById(R.id.gamescreen_stolen_clean));
        assertFalse(stolen.isShowing());
        assertEquals("Your farm is clean again", ShadowToast.getTextOfLatestToast());

        // A second identical push opens a fresh dialog. Its farm button leads to the good/bad
        // dialog titled with the thief's name.
        press(push(1, "bob", 1).findViewById(R.id.gamescreen_stolen_farm));
        Dialog goodBad = dialog();
        assertEquals(a.getString(R.string.SL_FRIEND_FARM_DIALOG_TITLE, "bob"), text(goodBad, R.id.goodbad_dialog_username));
        press(goodBad.findViewById(R.id.goodbad_dialog_good));
        assertFalse(goodBad.isShowing());
        assertEquals("You helped on bob's farm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pestPushCleansWithMilkUntilThereIsTooLittle() throws Exception {
        start(null);
        // A push of kind 2 is the pest dialog, and item 0 shows as Worms. A fresh pest has 3600 s
        // left and its progress bar at 0.
        Dialog pest = push(2, "cy", 0);
        assertEquals(a.getString(R.string.SL_DIALOG_PLACED, "cy", "Worms"), text(pest, R.id.negativeitem_stolen_message));
        assertEquals(a.getString(R.string.STATE_STRING_WORMS), text(pest, R.id.negativeitem_caption));
        assertEquals(CVUtilities.getTimeInString(a, 3600) + " " + a.getString(R.string.SL_TIME_REMAINING),
                text(pest, R.id.negativeitem_time_remaining));
        assertEquals(0, ((ProgressBar) pest.findViewById(R.id.negativeitem_progressbar)).getProgress());
        // Cleaning takes 6 milk: 10 are enough, the 4 left are not.
        assertEquals("06", text(pest, R.id.negativeitem_cleanmilk));
        press(pest.findViewById(R.id.negativeitem_cleanmilk));
        assertEquals("500 gold 4 milk", g.hud());
        // With only 4 milk left, cleaning again closes the pest dialog, shows the no-milk alert
        // and leaves the HUD unchanged.
        press(push(2, "cy", 0).findViewById(R.id.negativeitem_cleanmilk));
        assertFalse(pest.isShowing());
        assertEquals(a.getString(R.string.SL_CHOOSE_A_ITEM_NO_MILK), text(dialog(), R.id.custom_alert_dialog_title));
        assertEquals("500 gold 4 milk", g.hud());

        // Buy milk leaves the game for the milk store, CVEarning.
        press(push(2, "cy", 0).findViewById(R.id.negativeitem_buymilk));
        assertEquals(CVEarning.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        press(push(2, "cy", 0).findViewById(R.id.negativeitem_stolen_farm));
        press(dialog().findViewById(R.id.goodbad_dialog_bad));
        assertEquals("You played a trick on cy's farm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherPushShowsItsMessageAsAToast() throws Exception {
        start(null);
        // The toast comes from the push asynchronously, so the test polls for it instead of
        // checking at once.
        GameScreen.send(0, "dee", 0);
        GameScreen.until(() -> "news".equals(ShadowToast.getTextOfLatestToast()));
    }
}
