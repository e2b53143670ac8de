/*
 * Holds one public reference to each of many engine objects, such as the renderer, managers, UI
 * controllers, tutorial and game state. It also holds Class objects for five data types. Nothing
 * here creates, checks or clears any of them, so every field stays null until some other code
 * assigns it. Any field may still be null when read.
 */
package com.aldator.game.dto;

import com.aldator.game.CVGameRenderer;
import com.aldator.gameengine.audio.sound.CVSoundManager;
import com.aldator.gameengine.configstate.CVGameState;
import com.aldator.gameengine.game.CVDownloader;
import com.aldator.gameengine.game.CVGameManager;
import com.aldator.gameengine.game.CVSplashManager;
import com.aldator.gameengine.game.DataState.CVDataSender;
import com.aldator.gameengine.game.activityindicator.CVActivityIndicator;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.gameengine.game.buildui.CVVirtualItemInfo;
import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;
import com.aldator.gameengine.game.chooseacandy.CVChooseAnItem;
import com.aldator.gameengine.game.dialog.CVDialogManager;
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanel;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanelNativeData;
import com.aldator.gameengine.game.gamescreenui.CVMainGameUI;
import com.aldator.gameengine.game.redesignui.CVRedesignController;
import com.aldator.gameengine.game.settings.CVSettingsManager;
import com.aldator.gameengine.game.tutorial.CVTutorial;
import com.aldator.gameengine.graphics.CVTextureLoader;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.gameengine.network.CVNetManager;
import com.aldator.gameengine.utilities.CVAlert;
import com.aldator.gameengine.utilities.CVToast;

public class CVObjectsForJNICache
{
	public CVDataSender dataSender;
	/**
	 * The texture and downloader fields hold nested types of CVTextureLoader and CVDownloader, not
	 * those outer classes.
	 */
	public CVTextureLoader.TextureManager textureMgr;
	public CVDownloader.CVFileDownloader fileDownloader;
	public CVNetManager netManager;
	public CVSplashManager splashManager;
	/**
	 * This reference is separate from the one CVInstances creates lazily. Nothing here links the
	 * two, so they may point to different managers.
	 */
	public CVSoundManager soundManager;
	public CVSettingsManager settingsManager;
	public CVAlert alert;
	public CVGameRenderer gameRenderer;
	public CVToast toast;
	public CVStatusPanel statusPanel;
    public CVMainGameUI mainGameUI;
	public CVActivityIndicator activityIndicator;
	public CVChooseAnItem chooseAnItem;
	public CVGameManager gameManager;
    public CVDialogManager dialogManager;
    public CVBuildScreen buildScreen;
    public CVRedesignController redesignController;
	/**
	 * CVInstances.tutorial has the same type but is a separate field. Setting one does not set the
	 * other.
	 */
	public CVTutorial tutorial;
	public CVGameState gameState;

	/**
	 * These typed Class tokens for five data types stay null until assigned, like the instance
	 * fields above them.
	 */
	public Class<CVTextureObject> clsTexObj;
	public Class<CVStatusPanelNativeData> clsStatusPanelData;
	public Class<CVBasicVirtualItem> clsBasicVirtualItem;
    public Class<CVVirtualItemInfo> clsVirtualItemInfo;
	public Class<CVMilkItemInfo> clsMilkItemInfo;
}
