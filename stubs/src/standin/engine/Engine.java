/*
 * Stand-in for the game engine (the native library libaldator-jni is not rebuilt). stubs/jni/aldator-jni.c
 * exports every native of com.aldator and hands each call to the static method of this class named in its
 * line there. The engine's state is small and its own (the player's farm, the visited friend, its view
 * of the farm); it answers through the objects CVCallbackBridge.cacheJavaObjects hands it, as
 * shared/design/engine-standin.md describes. Methods that only keep or drop state are the rows later work
 * fills in.
 */
package standin.engine;

import android.content.Context;

import com.aldator.CVObjectRegistry;
import com.aldator.game.dto.CVJNIInitData;
import com.aldator.game.dto.CVObjectsForJNICache;
import com.aldator.gameengine.game.buildui.CVVirtualItemInfo;
import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanelNativeData;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.utils.CVUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    /** Where the server stand-in serves the engine's files and takes its state posts. */
    static final String SERVER = "http://api.server.example/engine/";
    static final String PACK = "contentpack.zip";
    static final String SPLASH = "splash.png";
    /** The farm's ground, the first texture the engine draws; under the image folder. */
    static final String GROUND = "farm/ground.png";
    /** The net job of the start-up's state post. */
    static final int START = 1;
    /** The net job of a visit: the friend's farm. */
    static final int VISIT = 2;

    private static CVObjectsForJNICache js;
    private static CVJNIInitData data;
    /** Start-up steps (content pack, splash, state) not yet reported back. */
    private static int steps;
    private static boolean firstFrame;

    // The player's farm.
    static String user;
    static int level, xp, gold, milk;
    /** The XP each level starts at, from the content pack. */
    static int[] levels = new int[0];
    static String visitee;
    // The engine's view of the farm: the last tap in farm coordinates, the scroll and zoom (tests read them).
    public static float tapX, tapY, viewX, viewY, zoom = 1;

    /** The seeds the item chooser lists; their icons are <name>Icon.png under the image folder. */
    static final CVBasicVirtualItem[] SEEDS = {seed(1, "Corn", 20, 0, 120, 5, 1), seed(2, "Strawberry", 0, 3, 900, 10, 1),
            seed(3, "Pumpkin", 750, 0, 3600, 30, 1), seed(4, "Blueberry", 0, 15, 1800, 20, 1),
            seed(5, "Sunflower", 60, 0, 600, 8, 2)};
    /** Farm spots are cells of this size in farm coordinates. */
    static final int CELL = 40;
    /** Gold for protecting a plot; milk for cleaning a pest away. */
    static final int PROTECTION = 30, CLEAN = 6;
    /** How long a pest stays, in seconds. */
    static final int PEST_TIME = 3600;

    /** A planted spot. */
    static final class Plot {
        CVBasicVirtualItem item;
        long sown;
        boolean guarded;
    }

    static final Map<String, Plot> farm = new HashMap<String, Plot>();
    /** The spot the chooser is open for, the item picked in it, the plot the status panel shows. */
    static String spot;
    static int picked;
    static Plot panel;
    /** The user the last stolen or pest push named: the farm its "farm" button visits. */
    static String other;

    static synchronized int cacheJavaObjects(CVObjectsForJNICache cache) {
        js = cache;
        return 0;
    }

    /** A new farm, then its content pack, the splash and the farm's state from the server. */
    static synchronized void init(CVJNIInitData initData) {
        data = initData;
        user = data.userName;
        level = 1;
        xp = 0;
        gold = 500;
        milk = 10;
        visitee = null;
        built.clear();
        farm.clear();
        firstFrame = true;
        steps = data.restart ? 1 : 3;
        if (!data.restart) {
            js.fileDownloader.showProgressBar(1);
            js.fileDownloader.download(1, SERVER, PACK);
            js.splashManager.downloadSplash(SERVER, SPLASH, data.splashDownloadsLoc + "/" + SPLASH);
        }
        // A new user's farm is stored; a known user's is loaded.
        js.netManager.postRequest(START, SERVER + "state/" + user, data.newUser ? state() : "");
    }

    /** The content pack is unzipped in the asset folder. */
    static synchronized void downloaded(int id, boolean completed) {
        try {
            String[] table = CVUtils.getString(new FileInputStream(data.assetsFileLoc + "/engine/levels.txt")).split(",");
            levels = new int[table.length];
            for (int i = 0; i < table.length; i++) {
                levels[i] = Integer.parseInt(table[i].trim());
            }
        } catch (IOException e) {
            levels = new int[0];
        }
        stepDone();
    }

    static synchronized void splashDownloaded(boolean downloadComplete) {
        if (downloadComplete) {
            js.mainGameUI.setSplash(data.splashDownloadsLoc + "/" + SPLASH, false);
        }
        stepDone();
    }

    /** The server's answer to a state post: the farm as it stored it. */
    static synchronized void netData(int job, String body) {
        if (job == VISIT) {
            if (visitee != null) {
                friendHud(body);
            }
            return;
        }
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=");
            int value = kv.length == 2 ? Integer.parseInt(kv[1]) : 0;
            if (kv[0].equals("level")) {
                level = value;
            } else if (kv[0].equals("xp")) {
                xp = value;
            } else if (kv[0].equals("gold")) {
                gold = value;
            } else if (kv[0].equals("milk")) {
                milk = value;
            }
        }
        if (job == START) {
            stepDone();
        }
    }

    /** A state post failed: the farm stays as the engine has it. */
    static synchronized void netStatus(int job, int status) {
        if (job == START) {
            stepDone();
        }
    }

    private static String state() {
        return "level=" + level + "&xp=" + xp + "&gold=" + gold + "&milk=" + milk;
    }

    /** A change of the farm's values is stored on the server. */
    private static void save() {
        js.netManager.postRequest(0, SERVER + "state/" + user, state());
    }

    private static void stepDone() {
        if (--steps == 0) {
            if (!data.restart) {
                js.fileDownloader.afterAllDownloadsComplete();
            }
            hud();
            if (!(data.restart && data.newUser)) {
                js.mainGameUI.clearSplash();
            }
            // A new player's first objective opens once the welcome shows.
            if (data.newUser && !data.restart) {
                js.tutorial.showTutorialDialog(0, 0, tutorialKey(js.settingsManager.getFarmObjective()), 0);
            }
        }
    }

    /** The player's own HUD. */
    private static void hud() {
        int min = level - 1 < levels.length ? levels[level - 1] : 0;
        int max = level < levels.length ? levels[level] : 0;
        // A new String each time, as a native call hands over: the HUD compares names by reference.
        js.mainGameUI.updateUserNameDialog(new String(user), level, xp, max, min, false);
        js.mainGameUI.setGoldCount(gold);
        js.mainGameUI.setMilkCount(milk);
        js.mainGameUI.setAvatarImage(CVObjectRegistry.contextParams.context
                .getSharedPreferences("aldator", Context.MODE_PRIVATE).getInt("avatar", 1));
    }

    /** On the GL thread, each frame. */
    static synchronized void gameRender() {
        if (firstFrame && js != null) {
            firstFrame = false;
            js.textureMgr.getTextureObject(GROUND);
        }
    }

    /** 0 build, 1 wall, 2 get milk, 3 My Party and 7 settings open their screens. */
    static synchronized void setSelectedButton(int id) {
        switch (id) {
        case 0: case 1: case 2: case 3: case 7:
            js.gameManager.showScreen(new int[] {90, 94, 91, 93, 0, 0, 0, 92}[id]);
            break;
        case 4:
            js.tutorial.showTutorialDialog(0, 0, tutorialKey(js.settingsManager.getFarmObjective()), 0);
            js.tutorial.showTutorialArrow(0, 0);
            js.activityIndicator.stopActivityIndicator();
            break;
        case 8:
            visitee = null;
            hud();
            js.activityIndicator.stopActivityIndicator();
            break;
        }
    }

    /** The tutorial text of an objective (CVGameConstants' Crop- and AnimalTutorialObjectives). */
    static String tutorialKey(int objective) {
        String[] crop = {"WELCOME", "BUILDSOIL", "SOILSELECTED", "CHOOSECROP", "WAITFORCROP", "CROPREADY",
                "CROPHARVESTED", "SECONDCROPPLANTED", "CROPREADY", "SECONDCROPHARVESTED", "CROPWITHERED"};
        String[] animal = {"HINTANIMENCLOSURE", "POINTBUILD", "WAITENCLOSUREBUILD", "HINTUSEMILK", "CHOOSEANIMAL",
                "WAITFORANIMAL", "ANIMALREADYTOSELL", "ANIMALSOLD"};
        if (objective >= 1 && objective <= crop.length) {
            return "TUTOR_CROPOBJ_" + crop[objective - 1];
        } else if (objective >= 21 && objective < 21 + animal.length) {
            return "TUTOR_ANIMOBJ_" + animal[objective - 21];
        }
        return objective < 21 ? "TUTOR_CROPOBJ_COMPLETE" : "TUTOR_ANIMALOBJ_COMPLETE";
    }

    /** A child screen closed: touch is released. */
    static synchronized void onResume() {
        js.activityIndicator.stopActivityIndicator();
    }

    /** A tap is kept at its farm spot; a drag or two-finger scroll moves the view, a pinch zooms it. */
    static synchronized void pushEvent(int event, float x, float y, float prevX, float prevY, float scale) {
        switch (event) {
        case 0:
            tapX = (x - viewX) / zoom;
            tapY = (y - viewY) / zoom;
            tap();
            break;
        case 2: case 7:
            viewX += x - prevX;
            viewY += y - prevY;
            break;
        case 5: case 6:
            zoom *= scale;
            break;
        }
    }

    static synchronized void onDestroy() {
        js = null;
    }

    static synchronized int getFarmObjective() {
        return js.settingsManager.getFarmObjective();
    }

    static synchronized void visiteeUserName(String name) {
        visitee = name;
    }

    static synchronized void partyStatus(int status) {
        if (status == 0) {
            visitee = null;
            hud();
        } else {
            visit(visitee);
        }
    }

    /** A friend's farm: the help-or-trick dialog; his farm is loaded from the server for his HUD. */
    private static void visit(String name) {
        visitee = name;
        js.netManager.postRequest(VISIT, SERVER + "state/" + name, "");
        js.dialogManager.showDialog(0, name);
    }

    /** The visited friend's HUD from his farm (level 1 and no XP before he has one). */
    private static void friendHud(String farm) {
        int friendLevel = 1, friendXp = 0;
        for (String pair : farm.split("&")) {
            if (pair.startsWith("level=")) {
                friendLevel = Integer.parseInt(pair.substring(6));
            } else if (pair.startsWith("xp=")) {
                friendXp = Integer.parseInt(pair.substring(3));
            }
        }
        int min = friendLevel - 1 < levels.length ? levels[friendLevel - 1] : 0;
        int max = friendLevel < levels.length ? levels[friendLevel] : 0;
        js.mainGameUI.updateUserNameDialog(new String(visitee), friendLevel, friendXp, max, min, true);
    }

    private static CVBasicVirtualItem seed(int id, String name, int gold, int milk, int time, int xp, int unlock) {
        CVBasicVirtualItem item = new CVBasicVirtualItem();
        item.mID = id;
        item.mType = 9;
        item.mName = name;
        item.mTextureName = name.toLowerCase() + "1.png";
        item.mCostGold = gold;
        item.mCostMilk = milk;
        item.mTime = time;
        item.mGainedXP = xp;
        item.mEarnedXP = xp;
        item.mEarnedGold = 2 * gold + 20 * milk;
        item.mUnlockLevel = unlock;
        return item;
    }

    /** A tap on the own farm: the chooser on an empty spot, the status panel on a planted one. */
    private static void tap() {
        if (visitee != null) {
            return;
        }
        int col = (int) Math.floor(tapX / CELL), row = (int) Math.floor(tapY / CELL);
        spot = "cell-" + col + "-" + row;
        panel = farm.get(spot);
        if (panel == null) {
            js.chooseAnItem.showItemsListForType(SEEDS, spot, col, row, 0);
        } else {
            js.statusPanel.setStatus(panelData());
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int remaining() {
        return (int) Math.max(0, panel.item.mTime - (now() - panel.sown));
    }

    private static CVStatusPanelNativeData panelData() {
        CVStatusPanelNativeData d = new CVStatusPanelNativeData();
        d.productName = panel.item.mName;
        d.remainingTime = remaining();
        d.status = d.remainingTime > 0 ? "STATE_STRING_SOWING" : "STATE_STRING_HARVESTING";
        d.completionTime = panel.item.mTime;
        d.fileName = panel.item.mTextureName;
        d.useMilkCount = (d.remainingTime + 59) / 60;
        d.useMilkButtonEnabled = d.remainingTime > 0;
        d.useMilkCountTextAlpha = 1;
        d.buyMilkButtonEnabled = true;
        d.buyProtectionButtonEnabled = !panel.guarded;
        return d;
    }

    /**
     * The build catalogue, one item a row: id, build category (the build screen's button), item type
     * (CVGameConfig.VirtualItemType), texture under the build image folder (none: the generic upgrade image),
     * name, gold cost, milk cost, unlock level.
     */
    static final String[] CATALOGUE = {
        "101,0,4,bakery.png,Bakery,100,0,1", "102,0,4,candyshop.png,Candy Shop,0,5,1",
        "111,1,4,swing.png,Swing,150,0,1", "112,1,4,ferriswheel.png,Ferris Wheel,2000,0,5",
        "121,2,8,,Plot Upgrade,300,0,1", "122,2,8,bigplot.png,Big Plot,0,20,1",
        "131,3,1,soil.png,Soil,20,0,1", "132,3,1,richsoil.png,Rich Soil,0,2,3",
        "141,4,3,coop.png,Coop,250,0,1", "142,4,3,barn.png,Barn,200,15,1",
        "161,6,5,fence.png,Fence,10,0,1", "162,6,5,fountain.png,Fountain,5000,0,1"};
    /** The items built on the farm, the latest last; the one picked on the build screen; rotations done. */
    static final List<Integer> built = new ArrayList<Integer>();
    static int selected, rotations;

    /** The catalogue's items of a build category, as the player's level, purse and farm make them. */
    static synchronized CVVirtualItemInfo[] getVirtualItems(int filterType) {
        List<CVVirtualItemInfo> items = new ArrayList<CVVirtualItemInfo>();
        for (String row : CATALOGUE) {
            String[] f = row.split(",", -1);
            if (Integer.parseInt(f[1]) == filterType) {
                CVVirtualItemInfo item = new CVVirtualItemInfo();
                item.mID = Integer.parseInt(f[0]);
                item.mType = Integer.parseInt(f[2]);
                item.mTextureName = f[3];
                item.mName = f[4];
                item.mCostGold = Integer.parseInt(f[5]);
                item.mCostMilk = Integer.parseInt(f[6]);
                item.mUnlockLevel = Integer.parseInt(f[7]);
                item.mIsPurchased = built.contains(item.mID);
                // A plot upgrade is built once.
                item.mIsMaxCountReached = item.mType == 8 && item.mIsPurchased;
                item.isLocked = level < item.mUnlockLevel || item.mIsMaxCountReached;
                item.mLockedDesc = item.mIsMaxCountReached ? "SL_BUILD_ITEM_LOCKED_BUILT" : "SL_BUILD_ITEM_LOCKED_UNLOCKLEVEL";
                item.mLockedDescParams = new String[] {f[7]};
                items.add(item);
            }
        }
        return items.toArray(new CVVirtualItemInfo[0]);
    }

    static synchronized void selectedVirtualItem(int id) {
        selected = id;
    }

    /** 20: the picked item is paid and built; 21: redesign, the bar shows; 22: the build screen closed. */
    static synchronized void buildScreenStatus(int status) {
        if (status == 20) {
            for (String row : CATALOGUE) {
                String[] f = row.split(",", -1);
                if (Integer.parseInt(f[0]) == selected) {
                    // Paid in milk when it has a milk price, as the build screen checks it.
                    if (Integer.parseInt(f[6]) != 0) {
                        milk -= Integer.parseInt(f[6]);
                    } else {
                        gold -= Integer.parseInt(f[5]);
                    }
                    built.add(selected);
                    js.mainGameUI.setGoldCount(gold);
                    js.mainGameUI.setMilkCount(milk);
                    js.toast.show(f[4] + " built");
                    save();
                }
            }
        } else if (status == 21) {
            js.redesignController.show();
            js.redesignController.enableButton(true, true, true);
        }
    }

    /** Redesign bar: 1 removes the latest built item, 2 turns it; delete and rotate stay while any is left; 3 done. */
    static synchronized void redesignStatus(int status) {
        if (status == 3) {
            js.redesignController.hide();
            return;
        }
        if (!built.isEmpty()) {
            if (status == 1) {
                built.remove(built.size() - 1);
            } else {
                rotations++;
            }
        }
        js.redesignController.enableButton(!built.isEmpty(), !built.isEmpty(), true);
    }

    /** Objectives 3 and 4 point at the build category of the same number and leave only it enabled. */
    static synchronized void processTutorial() {
        int objective = js.settingsManager.getFarmObjective();
        if (objective == 3 || objective == 4) {
            js.tutorial.showTutorialArrow(objective, 1);
            js.buildScreen.enableButton(false, 7);
            js.buildScreen.enableButton(true, objective);
        }
    }

    /** The milk store's five packs: product code, milk and price (the server stand-in sells the same). */
    static CVMilkItemInfo[] getMilkStoreItems() {
        int[] counts = {10, 25, 60, 130, 300};
        String[] prices = {"0.99", "1.99", "4.99", "9.99", "19.99"};
        CVMilkItemInfo[] packs = new CVMilkItemInfo[counts.length];
        for (int i = 0; i < packs.length; i++) {
            packs[i] = new CVMilkItemInfo();
            packs[i].miID = i + 1;
            packs[i].mProductCode = "milk_" + counts[i];
            packs[i].miMilkCount = counts[i];
            packs[i].mfCost = prices[i];
        }
        return packs;
    }

    /** Milk the store bought and the server credited. */
    static synchronized void updatePurchasedMilk(int milkCount) {
        milk += milkCount;
        js.mainGameUI.setMilkCount(milk);
        save();
    }

    /** Settings closed with a new avatar or push switch: stored, and the avatar shown in the HUD. */
    static synchronized void settingsStatus(int avatar, int push) {
        js.gameState.saveSettings(avatar, push == 1, user);
        js.mainGameUI.setAvatarImage(avatar);
    }

    /** No .pvr texture is used; an empty one keeps callers going. */
    static CVTextureObject loadPvrTexture(String path) {
        return new CVTextureObject();
    }

    /** 1 something was stolen, 2 a pest was placed; any other push is shown as a toast. */
    static synchronized void pushMessage(String message, String userName, int action, int objectId, int subjectId,
            int toast) {
        other = userName;
        if (action == 1) {
            js.dialogManager.showStolenDialog(1, userName, objectId > 0 && objectId <= SEEDS.length
                    ? SEEDS[objectId - 1].mName : message);
        } else if (action == 2) {
            js.dialogManager.showNegativeDialogDialog(2, "Worms", userName, CLEAN, milk >= CLEAN, "STATE_STRING_WORMS",
                    "worm.png");
            js.dialogManager.updateNegativeDialog(PEST_TIME, PEST_TIME);
        } else {
            js.toast.show(message);
        }
    }

    /** The protection alert: 0 buy, 1 cancel. */
    static synchronized void alertButtonPressed(int button) {
        if (button == 0 && panel != null && gold >= PROTECTION) {
            gold -= PROTECTION;
            panel.guarded = true;
            js.mainGameUI.setGoldCount(gold);
            save();
        }
    }

    static synchronized void chooseAnItemSelected(int item) {
        picked = item;
    }

    /** 0: the picked seed is bought and sown on the chooser's spot. */
    static synchronized void chooseAnItemStatus(int status) {
        CVBasicVirtualItem item = SEEDS[picked - 1];
        gold -= item.mCostGold;
        milk -= item.mCostMilk;
        panel = new Plot();
        panel.item = item;
        panel.sown = now();
        farm.put(spot, panel);
        js.statusPanel.setStatus(panelData());
        xp += item.mGainedXP;
        int before = level;
        while (level < levels.length && xp >= levels[level]) {
            level++;
        }
        if (level > before) {
            StringBuilder unlocked = new StringBuilder();
            for (CVBasicVirtualItem seed : SEEDS) {
                if (seed.mUnlockLevel > before && seed.mUnlockLevel <= level) {
                    unlocked.append(unlocked.length() > 0 ? ", " : "").append(seed.mName);
                }
            }
            milk += level - before;
            js.dialogManager.showLevelUpDialog(level - before, level, unlocked.toString());
        }
        hud();
        save();
    }

    /** The engine dialogs: 0 help, 1 trick, 2 visit the farm, 3 clean up a theft, 4 clean a pest with milk, 6 level up seen. */
    static synchronized void dialogStatus(int choice) {
        switch (choice) {
        case 0: case 1:
            js.toast.show((choice == 0 ? "You helped on " : "You played a trick on ") + visitee + "'s farm");
            break;
        case 2:
            visit(other);
            break;
        case 3:
            js.toast.show("Your farm is clean again");
            break;
        case 4:
            milk -= CLEAN;
            js.mainGameUI.setMilkCount(milk);
            save();
            js.toast.show("The worms are gone");
            break;
        }
    }

    /** 0 use milk: the plot is done at once; 1 buy milk: the milk store; 3 protection: its alert. */
    static synchronized void statusPanelButton(int button) {
        if (button == 0) {
            int left = remaining();
            milk -= (left + 59) / 60;
            panel.sown -= left;
            js.mainGameUI.setMilkCount(milk);
            save();
            js.statusPanel.updateStatusPanel(0, panel.item.mTime, 0);
            js.statusPanel.hide();
        } else if (button == 1) {
            js.gameManager.showScreen(91);
        } else if (button == 3) {
            js.alert.init("SOIL_PROTECTION", "SL_GOLD_SHORT", "buy", String.valueOf(PROTECTION));
            js.alert.addButtonWithTitle("SL_STRING_CANCEL");
            js.alert.show();
        }
    }

    /** The objective was accepted: the next one is stored. */
    static synchronized void tutorialOk() {
        int objective = js.settingsManager.getFarmObjective();
        js.settingsManager.saveFarmObjective(objective == 11 ? 21 : objective + 1);
        js.tutorial.hideTutorialArrow(0);
    }

    // Rows later work fills in.
    static void onPause() {
    }

    static void farmDialogHidden(boolean hidden) {
    }

    static void statusPanelHidden(boolean hidden) {
    }

    static void earningStatus(int status) {
    }

    static void earningAnalytics(int sourceId, int milkSource, String param) {
    }

    static void settingsStatus(int status) {
    }


    static void reloadNativeTextures(String[] names, int[] ids) {
    }
}
