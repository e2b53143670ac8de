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
import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanelNativeData;
import com.aldator.gameengine.game.buildui.CVVirtualItemInfo;
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.utils.CVUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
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

    private static void stepDone() {
        if (--steps == 0) {
            if (!data.restart) {
                js.fileDownloader.afterAllDownloadsComplete();
            }
            hud();
            if (!(data.restart && data.newUser)) {
                js.mainGameUI.clearSplash();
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
        } else {
            visit(visitee);
        }
    }

    /** A friend's farm: the help-or-trick dialog. */
    private static void visit(String name) {
        visitee = name;
        js.dialogManager.showDialog(0, name);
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

    static CVVirtualItemInfo[] getVirtualItems(int filterType) {
        return new CVVirtualItemInfo[0];
    }

    static CVMilkItemInfo[] getMilkStoreItems() {
        return new CVMilkItemInfo[0];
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
            js.toast.show("The worms are gone");
            break;
        }
    }

    /** 0 use milk: the plot is done at once; 1 buy milk: the milk store; 3 protection: its alert. */
    static synchronized void statusPanelButton(int button) {
        if (button == 0) {
            milk -= (remaining() + 59) / 60;
            panel.sown -= remaining();
            js.mainGameUI.setMilkCount(milk);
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

    static void redesignStatus(int status) {
    }

    static void farmDialogHidden(boolean hidden) {
    }

    static void statusPanelHidden(boolean hidden) {
    }

    static void updatePurchasedMilk(int milkCount) {
    }

    static void earningStatus(int status) {
    }

    static void earningAnalytics(int sourceId, int milkSource, String param) {
    }

    static void settingsStatus(int status) {
    }

    static void settingsStatus(int avatar, int push) {
    }

    static void buildScreenStatus(int status) {
    }

    static void selectedVirtualItem(int id) {
    }

    static void processTutorial() {
    }

    static void reloadNativeTextures(String[] names, int[] ids) {
    }
}
