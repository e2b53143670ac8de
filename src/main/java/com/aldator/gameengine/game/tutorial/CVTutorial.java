/*
 * Turns tutorial requests into Handler messages for the game UI handler and, for arrows on the
 * build screen, for a second handler set later through setBuildUIHandler. Showing an arrow records
 * which handler and view tag it used, so a later hide on the same screen goes to that handler with
 * that tag. Dialog text, font size, hiding and animation messages go to the game UI handler.
 * okButtonPressed is a native entry point into the engine.
 */
package com.aldator.gameengine.game.tutorial;

import android.os.Handler;
import android.util.Log;

import com.aldator.game.CVGameConstants;

public class CVTutorial {
    private static final String TAG = CVTutorial.class.getSimpleName();

    public static native void okButtonPressed();

    private Handler          mUIHandler;
    private Handler          mBuildUIHandler;
    /**
     * Last arrow shown on each screen; while null, hiding that screen's arrow sends nothing.
     */
    private ArrowData mGameArrowData;
    private ArrowData mBuildArrowData;

    /**
     * Pairs the handler that received a show-arrow message with the view tag that message carried.
     */
    private static class ArrowData {
        Handler handler;
        int     viewTag;

        ArrowData(Handler handler, int viewTag) {
            this.handler = handler;
            this.viewTag = viewTag;
        }
    }

    public CVTutorial(Handler uiHandler) {
        mUIHandler = uiHandler;
    }

    /**
     * Must run before any arrow is shown with the BUILD ground type, since that branch sends
     * through this handler.
     */
    public void setBuildUIHandler(Handler buildUIHandler) {
        mBuildUIHandler = buildUIHandler;
    }

    /**
     * text must not be null. Both messages go to the same handler in this order, so the font
     * message is handled before the dialog message.
     */
    public void showTutorialDialog(int left, int top, String text, int iconId) {
        // the first friend visit uses its own font size
        int fontSize = text.equals("TUTOR_FRIENDOBJ_FIRSTVISIT") ? 12 : 14;
        // arg1 carries the font size; arg2 is unused.
        mUIHandler.sendMessage(mUIHandler.obtainMessage(
                CVGameConstants.MessageVerb.TUTORIAL_SET_FONT, fontSize, -1));

        // The icon id rides in arg1 and the text in obj.
        mUIHandler.sendMessage(mUIHandler.obtainMessage(
                CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW,
                iconId, 0, text));
    }

    public void showTutorialArrow(int tag, int groundType) {
        Log.v(TAG, String.format("showTutorialArrow()::%s", tag == 0 ? "GAME" : "BUILD"));
        // groundType picks the target screen; any other value sends nothing and leaves the stored
        // arrow data as it was.
        switch (groundType) {
        case CVGameConstants.ScreenTag.GAME:
            mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW_ARROW, tag, -1));
            // Replaces any earlier game arrow record, so only the latest game arrow can be hidden
            // later.
            mGameArrowData = new ArrowData(mUIHandler, tag);
            break;
        case CVGameConstants.ScreenTag.BUILD:
            mBuildUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW_ARROW, tag, -1));
            mBuildArrowData = new ArrowData(mBuildUIHandler, tag);
            break;
        default:
            break;
        }
    }

    public void hideTutorialDialog() {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE));
    }

    /**
     * Hiding uses the stored tag rather than taking one, so it always targets the arrow last shown
     * on that screen.
     */
    public void hideTutorialArrow(int groundType) {
        switch (groundType) {
        case CVGameConstants.ScreenTag.GAME:
            if (mGameArrowData != null) {
                mGameArrowData.handler.sendMessage(mGameArrowData.handler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE_ARROW,
                        mGameArrowData.viewTag, -1));
            }
            break;
        case CVGameConstants.ScreenTag.BUILD:
            if (mBuildArrowData != null) {
                mBuildArrowData.handler.sendMessage(mBuildArrowData.handler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE_ARROW,
                        mBuildArrowData.viewTag, -1));
            }
            break;
        default:
            break;
        }
    }

    public void startAnimating() {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_START_ANIMATION));
    }

    public void stopAnimating() {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.TUTORIAL_DIALOG_STOP_ANIMATION));
    }
}
