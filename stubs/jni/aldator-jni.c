/*
 * Stand-in for the game engine library libaldator-jni (the real native engine is not rebuilt): thin JNI
 * glue that exports every native of com.aldator and hands each call, with its arguments, to a static
 * method of the Java class standin.engine.Engine (stubs/src), which holds the engine's state and answers.
 * Built by the pom into target/jni/libaldator-jni.so.
 */
#include <jni.h>

static jclass engine;

/* System.loadLibrary runs this with the loader of CVGameActivity, which also loads the Engine class. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    engine = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "standin/engine/Engine"));
    return JNI_VERSION_1_6;
}

static jmethodID id(JNIEnv *env, const char *method, const char *sig) {
    return (*env)->GetStaticMethodID(env, engine, method, sig);
}

/* Parameter lists; the arguments are handed on in the same order. */
#define NONE (JNIEnv *env, jclass c)
#define INT (JNIEnv *env, jclass c, jint a)
#define BOOL (JNIEnv *env, jclass c, jboolean a)
#define OBJ (JNIEnv *env, jclass c, jobject a)
#define INT_INT (JNIEnv *env, jclass c, jint a, jint b)
#define INT_BOOL (JNIEnv *env, jclass c, jint a, jboolean b)
#define INT_OBJ (JNIEnv *env, jclass c, jint a, jobject b)
#define OBJ_OBJ (JNIEnv *env, jclass c, jobject a, jobject b)
#define INT_INT_OBJ (JNIEnv *env, jclass c, jint a, jint b, jobject d)
#define EVENT (JNIEnv *env, jclass c, jint a, jfloat x, jfloat y, jfloat px, jfloat py, jfloat s)
#define PUSH (JNIEnv *env, jclass c, jobject a, jobject b, jint d, jint e, jint f, jint g)

#define V(symbol, method, sig, params, ...) JNIEXPORT void JNICALL Java_com_aldator_##symbol params { \
    (*env)->CallStaticVoidMethod(env, engine, id(env, method, sig), ##__VA_ARGS__); }
#define R(type, Kind, symbol, method, sig, params, ...) JNIEXPORT type JNICALL Java_com_aldator_##symbol params { \
    return (*env)->CallStatic##Kind##Method(env, engine, id(env, method, sig), ##__VA_ARGS__); }

#define gameengine_game_symbol gameengine_game_##symbol
#define MILK "Lcom/aldator/gameengine/game/earningui/CVMilkItemInfo;"
#define ITEM "Lcom/aldator/gameengine/game/buildui/CVVirtualItemInfo;"
#define TEX "Lcom/aldator/gameengine/graphics/CVTextureObject;"

V(jni_CVAppDelegate_init, "init", "(Lcom/aldator/game/dto/CVJNIInitData;)V", OBJ, a)
V(jni_CVAppDelegate_gameRender, "gameRender", "()V", NONE)
V(jni_CVAppDelegate_onPause, "onPause", "()V", NONE)
V(jni_CVAppDelegate_onResume, "onResume", "()V", NONE)
V(jni_CVAppDelegate_onDestroy, "onDestroy", "()V", NONE)
V(jni_CVAppDelegate_pushMessage, "pushMessage", "(Ljava/lang/String;Ljava/lang/String;IIII)V", PUSH, a, b, d, e, f, g)
R(jint, Int, jni_CVCallbackBridge_cacheJavaObjects, "cacheJavaObjects", "(Lcom/aldator/game/dto/CVObjectsForJNICache;)I", OBJ, a)
V(gameengine_utilities_CVAlert_setButtonPressed, "alertButtonPressed", "(I)V", INT, a)
V(gameengine_game_chooseacandy_CVChooseAnItem_setStatus, "chooseAnItemStatus", "(I)V", INT, a)
V(gameengine_game_chooseacandy_CVChooseAnItem_setSelectedItem, "chooseAnItemSelected", "(I)V", INT, a)
V(gameengine_game_gamescreenui_CVMainGameUI_setSelectedButton, "setSelectedButton", "(I)V", INT, a)
V(gameengine_game_dialog_CVDialog_setStatus, "dialogStatus", "(I)V", INT, a)
V(gameengine_game_CVDownloader_00024CVFileDownloader_setData, "downloaded", "(IZ)V", INT_BOOL, a, b)
V(gameengine_game_redesignui_CVRedesignController_setStatus, "redesignStatus", "(I)V", INT, a)
V(gameengine_game_CVFarmManager_setDialogHidden, "farmDialogHidden", "(Z)V", BOOL, a)
R(jint, Int, gameengine_game_CVFarmManager_getFarmObjective, "getFarmObjective", "()I", NONE)
V(gameengine_game_farmobjectstate_CVStatusPanel_setButtonStatus, "statusPanelButton", "(I)V", INT, a)
V(gameengine_game_farmobjectstate_CVStatusPanel_setDialogHidden, "statusPanelHidden", "(Z)V", BOOL, a)
V(gameengine_game_myparty_CVMyParty_setStatus, "partyStatus", "(I)V", INT, a)
V(gameengine_game_myparty_CVMyParty_setVisiteeUserName, "visiteeUserName", "(Ljava/lang/String;)V", OBJ, a)
V(gameengine_game_CVSplashManager_setData, "splashDownloaded", "(Z)V", BOOL, a)
V(gameengine_game_tutorial_CVTutorial_okButtonPressed, "tutorialOk", "()V", NONE)
R(jobjectArray, Object, gameengine_game_earningui_CVEarningView_getMilkStoreItems, "getMilkStoreItems", "()[" MILK, NONE)
V(gameengine_game_earningui_CVEarningView_updatePurchasedMilk, "updatePurchasedMilk", "(I)V", INT, a)
V(gameengine_game_earningui_CVEarningView_updateStatus, "earningStatus", "(I)V", INT, a)
V(gameengine_game_earningui_CVEarningView_sendEarningAnalytics, "earningAnalytics", "(IILjava/lang/String;)V", INT_INT_OBJ, a, b, d)
V(gameengine_game_settings_CVSettingsManager_setStatus__I, "settingsStatus", "(I)V", INT, a)
V(gameengine_game_settings_CVSettingsManager_setStatus__II, "settingsStatus", "(II)V", INT_INT, a, b)
R(jobjectArray, Object, gameengine_game_buildui_CVBuildScreen_getVirtualItems, "getVirtualItems", "(I)[" ITEM, INT, a)
V(gameengine_game_buildui_CVBuildScreen_setBuildScreenStatus, "buildScreenStatus", "(I)V", INT, a)
V(gameengine_game_buildui_CVBuildScreen_setSelectedVirtualItem, "selectedVirtualItem", "(I)V", INT, a)
V(gameengine_game_buildui_CVBuildScreen_processTutorial, "processTutorial", "()V", NONE)
V(gameengine_game_CVInputManager_pushEvent, "pushEvent", "(IFFFFF)V", EVENT, a, x, y, px, py, s)
V(gameengine_network_CVNetManager_setData, "netData", "(ILjava/lang/String;)V", INT_OBJ, a, b)
V(gameengine_network_CVNetManager_setStatus, "netStatus", "(II)V", INT_INT, a, b)
R(jobject, Object, gameengine_graphics_CVTextureLoader_00024TextureManager_loadPvrTexture, "loadPvrTexture",
        "(Ljava/lang/String;)" TEX, OBJ, a)
V(gameengine_graphics_CVTextureLoader_00024TextureManager_reloadNativeTextures, "reloadNativeTextures",
        "([Ljava/lang/String;[I)V", OBJ_OBJ, a, b)
