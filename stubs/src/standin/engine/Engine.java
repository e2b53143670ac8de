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
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.utils.CVUtils;

import java.io.FileInputStream;
import java.io.IOException;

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
        }
    }

    static CVVirtualItemInfo[] getVirtualItems(int filterType) {
        return new CVVirtualItemInfo[0];
    }

    static CVMilkItemInfo[] getMilkStoreItems() {
        return new CVMilkItemInfo[0];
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

    // Rows later work fills in.
    static void onPause() {
    }

    static void pushMessage(String message, String userName, int action, int objectId, int subjectId, int toast) {
    }

    static void alertButtonPressed(int button) {
    }

    static void chooseAnItemStatus(int status) {
    }

    static void chooseAnItemSelected(int item) {
    }

    static void dialogStatus(int choice) {
    }

    static void redesignStatus(int status) {
    }

    static void farmDialogHidden(boolean hidden) {
    }

    static void statusPanelButton(int button) {
    }

    static void statusPanelHidden(boolean hidden) {
    }

    static void tutorialOk() {
    }

    static void updatePurchasedMilk(int milkCount) {
    }

    static void earningStatus(int status) {
    }

    static void earningAnalytics(int sourceId, int milkSource, String param) {
    }

    static void settingsStatus(int status) {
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
