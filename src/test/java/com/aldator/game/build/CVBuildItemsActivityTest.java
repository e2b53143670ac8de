/*
 * Builds CVBuildItemsActivity directly with a category type, skipping the build screen. It checks
 * what a cell shows and does against the HUD that startGame fills with 500 gold and 10 milk. Each
 * refused cell carries a mark that must be the very bitmap the screen holds in a private field,
 * which is read by reflection. A refused cell shows an alert and sets no result, while an accepted
 * one finishes the screen with the item's id. The game each test starts is torn down through
 * CVBuildActivityTest's shared static field.
 */
package com.aldator.game.build;

import static com.aldator.game.build.CVBuildActivityTest.alert;
import static com.aldator.game.build.CVBuildActivityTest.app;
import static com.aldator.game.build.CVBuildActivityTest.cell;
import static com.aldator.game.build.CVBuildActivityTest.startGame;
import static com.aldator.game.build.CVBuildActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.aldator.R;
import com.aldator.game.earningui.CVEarning;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The price, lock and tutorial checks of the item screen, against the running game's HUD (500 gold, 10 milk). */
@RunWith(RobolectricTestRunner.class)
public class CVBuildItemsActivityTest {

    @After
    public void close() {
        // Every test calls startGame, which sets this field before the teardown needs it.
        CVBuildActivityTest.game.pause().stop().destroy();
    }

    /** The item screen of a category, as the build screen starts it. */
    private static CVBuildItemsActivity items(int category) {
        return Robolectric.buildActivity(CVBuildItemsActivity.class,
                new Intent(app, CVBuildItemsActivity.class).putExtra("com.aldator.buildItemType", category)).setup().get();
    }

    /** The cell's mark is the screen's bitmap of that name. */
    private static void assertMark(Activity items, String name, View cell) throws Exception {
        Field field = CVBuildItemsActivity.class.getDeclaredField(name);
        // The fields are private, so access is opened before the read; assertSame demands the same
        // Bitmap instance, not an equal one.
        field.setAccessible(true);
        assertSame(field.get(items), ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.build_item_locked)).getDrawable()).getBitmap());
    }

    @Test
    public void pricesAreCheckedAgainstTheHudCountsMilkBeforeGold() throws Exception {
        startGame(1);
        // Type 6 is decorations; its cell 1 carries the no-gold mark against the 500 gold held.
        CVBuildItemsActivity decorations = items(6);
        View fountain = cell(decorations, 1);
        assertMark(decorations, "mNoGoldBmp", fountain);
        fountain.performClick();
        assertEquals(app.getString(R.string.SL_BUILD_ITEM_LOCKED_GOLD_DESC), alert(0));
        // A refused cell sets no result, so the screen stays open.
        assertNull(shadowOf(decorations).getResultIntent());

        // The barn costs 200 gold and 15 milk: it is a milk item, and milk is short.
        CVBuildItemsActivity animals = items(4);
        View barn = cell(animals, 1);
        assertEquals("15 " + app.getString(R.string.SL_MILK), text(barn.findViewById(R.id.build_item_cost)));
        // Gold suffices, 200 against 500, but 15 milk exceeds the 10 held, so the milk mark wins.
        assertMark(animals, "mNoMilkBmp", barn);
        barn.performClick();
        assertEquals(app.getString(R.string.NOT_ENOUGH_MILK_DESC), alert(R.id.custom_alert_dialog_btn_positive));
        // The alert's positive button opens CVEarning for a result with request code 4.
        IntentForResult store = shadowOf(animals).getNextStartedActivityForResult();
        assertEquals(CVEarning.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(4, store.requestCode);
    }

    @Test
    public void aLockedItemTellsItsUnlockLevel() throws Exception {
        startGame(1);
        CVBuildItemsActivity amusement = items(1);
        View wheel = cell(amusement, 1);
        assertMark(amusement, "mLockBmp", wheel);
        wheel.performClick();
        // The unlock level reaches the format as the text "5".
        assertEquals(app.getString(R.string.SL_BUILD_ITEM_LOCKED_UNLOCKLEVEL, "5"), alert(0));
        assertNull(shadowOf(amusement).getResultIntent());
    }

    @Test
    public void objectives23To28LetOnlyPlantsAndAnimalsBeBoughtWithGold() throws Exception {
        startGame(25);
        CVBuildItemsActivity decorations = items(6);
        cell(decorations, 0).performClick();
        // At objective 25 a decoration cell is refused with TUTOR_COMPLETE.
        assertEquals(app.getString(R.string.TUTOR_COMPLETE), alert(0));
        // A milk item is refused too, with the same text.
        CVBuildItemsActivity shops = items(0);
        cell(shops, 1).performClick();
        assertEquals(app.getString(R.string.TUTOR_COMPLETE), alert(0));
        assertNull(shadowOf(shops).getResultIntent());
        CVBuildItemsActivity plants = items(3);
        cell(plants, 0).performClick();
        assertTrue(plants.isFinishing());
        // A plant cell is accepted: the screen finishes, and the chosen item's id comes back under
        // selectedVirtualItemId.
        assertEquals(131, shadowOf(plants).getResultIntent().getIntExtra("com.aldator.selectedVirtualItemId", 0));
    }
}
