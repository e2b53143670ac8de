/*
 * Drives the milk store the way a player reaches it, through the game screen's Milk button, with
 * the app's billing service answered in-process. Setup gives the logged-in player a farm with 7
 * milk, installs the assets and starts the game activity. Each test then opens the store through
 * openStore, which reuses the intent the game started for a result. The helpers run the main
 * looper or AppStart.runUntil so that server answers and Market callbacks arrive before any
 * assertion. Credits are checked as 7 plus the pack's milk, and a credit the server missed
 * survives in the "inappid" preference until a later open retries it.
 */
package com.aldator.game.earningui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.game.GameScreen;
import com.aldator.game.CVGameActivity;
import com.aldator.inapppurchase.CVInAppConsts;
import com.android.vending.billing.MarketBillingHost;
import com.android.vending.billing.MarketBillingService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;
import standin.start.AppStart;

/** The milk store as the game screen's Milk button opens it, the Market's billing stand-in on the device. */
@RunWith(RobolectricTestRunner.class)
public class CVEarningTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. The tests write the logged-in "userid" here and read the pending
     * purchase id "inappid" back from the same file the app uses.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("aldator", 0);
    private MarketBillingService market;
    private CVGameActivity game;
    /**
     * Kept as a controller, not an activity, so a test can take the first store through pause,
     * stop and destroy before it opens a second one.
     */
    private ActivityController<CVEarning> store;

    /** A player with 7 milk in the game, the installer's assets on the SD card. */
    @Before
    public void game() throws Exception {
        AppStart.device();
        // Installed before the game activity is built, so the billing service is already present
        // whenever a store opens in a test.
        market = MarketBillingHost.install();
        // The farm starts with 7 milk, the base of every credit check: a 60 pack shows 67 and a 25
        // pack shows 32.
        GameServer.farms.put("dee", "level=2&xp=100&gold=50&milk=7");
        // Committed before the game activity is built, so the game loads this player's farm and
        // its HUD can reach 7.
        prefs.edit().putString("userid", "dee").commit();
        GameScreen.installAssets();
        game = Robolectric.buildActivity(CVGameActivity.class).setup().get();
        AppStart.surfaces(game.getWindow().getDecorView());
        // Every test starts from the loaded HUD, so a later milk count can only come from the
        // store.
        until(() -> hudMilk().equals("7"));
    }

    /**
     * Clicking Milk does not start the store directly under Robolectric. The test takes the
     * recorded startActivityForResult, checks the game's request code, and builds CVEarning from
     * that same intent so the store gets the game's extras. Idling after setup lets the store's
     * first posted work, such as billing dialogs and the pack list, finish before the caller
     * looks.
     */
    private CVEarning openStore() {
        game.findViewById(R.id.gamescreen_ctrls_economydisplay_getmilk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        store = Robolectric.buildActivity(CVEarning.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return store.get();
    }

    /**
     * AppStart.runUntil can return while the condition is still false. The assertion turns that
     * case into a clear "timed out" failure instead of a confusing one further on.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        AppStart.runUntil(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    private String hudMilk() {
        return text(game, R.id.gamescreen_ctrls_economydisplay_milk_count);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_title)).getText().toString();
    }

    /**
     * Sends a DOWN and then an UP event to the view, as a finger would, instead of calling
     * performClick. It then idles the main looper so any work the handlers posted runs before the
     * caller checks the result.
     */
    private static void tap(Activity activity, int id) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeListsTheEnginesPacksAndBuyEndsUnpaid() {
        CVEarning s = openStore();
        // The adapter holds five packs. With nothing selected, the first pack (10 Milk, $0.99)
        // fills the buy panel.
        assertEquals(5, s.mMilkDisplay.getAdapter().getCount());
        assertEquals("10 Milk", text(s, R.id.milklabel1));
        assertEquals("300 Milk", text(s, R.id.milklabel5));
        assertEquals("Buy 10 Milk", text(s, R.id.milkDisplay_count));
        assertEquals("$0.99", text(s, R.id.milkDisplay_cost));
        // milk3 is the third pack, so the gallery's selected position becomes 2 and the panel
        // shows 60 Milk at $4.99.
        s.findViewById(R.id.milk3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy 60 Milk", text(s, R.id.milkDisplay_count));
        assertEquals("$4.99", text(s, R.id.milkDisplay_cost));
        assertEquals(2, s.mMilkDisplay.getSelectedItemPosition());

        // The market reports no purchase here, so Buy ends in the cannot-connect alert and no milk
        // is credited.
        tap(s, R.id.earnmilk_buy);
        assertEquals(s.getString(R.string.cannot_connect_title), dialogTitle());
        tap(s, R.id.earnmilk_close);
        assertTrue(s.isFinishing());
        // Close finishes with RESULT_OK even though nothing was bought.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void purchaseTheMarketReportsIsCreditedOnTheHud() throws Exception {
        openStore();
        // The market reports the 60 pack while the store is open. The HUD moving from 7 to 67 and
        // the missing "inappid" show that the credit reached the server and the pending id was
        // cleared.
        market.reportPurchase("milk_60");
        until(() -> hudMilk().equals("67"));
        assertFalse(prefs.contains("inappid"));
    }

    @Test
    public void billingUnsupportedOrTheMarketUnreachableShowItsDialog() {
        // With billing marked unsupported, opening the store must show the not-supported alert.
        market.billingSupported = false;
        assertEquals(openStore().getString(R.string.billing_not_supported_title), dialogTitle());
        // The first store is torn down before the second open, so only one store holds the billing
        // connection.
        store.pause().stop().destroy();

        // When the billing action cannot be bound at all, the store shows the cannot-connect
        // alert.
        shadowOf(app).declareActionUnbindable(CVInAppConsts.MARKET_BILLING_SERVICE_ACTION);
        assertEquals(openStore().getString(R.string.cannot_connect_title), dialogTitle());
    }

    @Test
    public void creditCutOffByALostConnectionIsRetriedOnTheNextOpen() throws Exception {
        CVEarning s = openStore();
        // The server goes down before the purchase is reported, so the credit fails. The store
        // shows the connection error and keeps "milk_25" in the preferences, and the HUD stays at
        // 7.
        GameServer.stop();
        market.reportPurchase("milk_25");
        until(() -> dialogTitle().equals(s.getString(R.string.setup_connectionerror)));
        assertEquals("milk_25", prefs.getString("inappid", null));
        store.pause().stop().destroy();
        assertEquals("7", hudMilk());

        // After the server comes back, merely opening the store retries the saved purchase: 7 + 25
        // = 32, and "inappid" is removed.
        GameServer.start();
        openStore();
        until(() -> hudMilk().equals("32"));
        assertFalse(prefs.contains("inappid"));
    }

    @Test
    public void aLaterAlertShowsItsOwnText() throws Exception {
        CVEarning s = openStore();
        tap(s, R.id.earnmilk_buy);
        // The first alert (cannot connect) is dismissed. The connection-error alert that follows
        // must carry its own title and message, not the earlier text.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
        GameServer.stop();
        market.reportPurchase("milk_25");
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(s.getString(R.string.setup_connectionerror), dialogTitle());
        assertEquals(s.getString(R.string.setup_connectionerrormessage), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_alert_dialog_message)).getText().toString());
    }

    @Test
    public void aPushAfterTheStoreReachesTheGame() throws Exception {
        openStore();
        // A push of kind 0 sent after the store was opened must still reach the game, which shows
        // its text as a toast.
        GameScreen.send(0, "dee", 0);
        until(() -> "news".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void earnMilkOpensTheOfferPageForThisDeviceAndSendsItsEvent() throws Exception {
        // The device id is set before the store opens, because the offer page's address carries it
        // as the device parameter.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        CVEarning s = openStore();
        tap(s, R.id.earnmilk_earnmilk);
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://earn.example/offers?device=dev42", page.getDataString());
        // The tap also sends an analytics event to the server. It arrives asynchronously, so the
        // test waits for it.
        until(() -> GameServer.analytics.stream().anyMatch(q -> q.contains("getMilk_refrigerator_earnCurrency_tap")));
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }
}
