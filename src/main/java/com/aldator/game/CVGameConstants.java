/*
 * Integer and string codes shared across the game, grouped into nested holder classes: dialog ids,
 * message verbs, selection and build modes, button and view tags, tutorial steps, and intent and
 * notification keys. The class has no behavior. Callers compare or switch on these values, so a
 * code only has to differ from the others used in the same place. Several groups start again at 0
 * or 1, so a stored value means something only together with the group it came from.
 * CVGameScreenViews uses ViewTag values as array indexes and ScreenPosition values as view tags.
 */
package com.aldator.game;

public class CVGameConstants {
    
    /* DIALOGS */
    public static final int ksmiDIALOG_NULL = 0;
    
    /**
     * Same value 0 as ksmiDIALOG_NULL, so the two cannot be told apart once stored as an int.
     */
    public static final int ksmiDIALOG_ID_CVDIALOG = 0;
    
    public static final int ksmiDIALOG_FARM_ITEM_PROGRESS = 1;
    public static final int ksmiDIALOG_FARM_ITEM_SELECTION = 2;
    /**
     * Same value 2 as ksmiDIALOG_FARM_ITEM_SELECTION, so a switch over dialog ids cannot list both
     * as separate cases, because Java rejects duplicate case constants.
     */
    public static final int ksmiDIALOG_ID_GCVDIALOG = 2;
    public static final int ksmiDIALOG_TUTORIAL = 3;
    
    public static final int ksmiDIALOG_MILK = 4;
    public static final int ksmiDIALOG_GOLD = 5;
    
    /**
     * DIALOG_PROGRESS and DIALOG_BUILD_EXPIRED continue the same 0 to 11 id sequence as the ksmi
     * dialog ids, even though they lack that prefix.
     */
    public static final int DIALOG_PROGRESS = 6;
    public static final int DIALOG_BUILD_EXPIRED = 7;
    public static final int ksmiDIALOG_GOODBAD = 8;
    public static final int ksmiDIALOG_LEVELUP = 9;
    public static final int ksmiDIALOG_STOLEN = 10;
    public static final int ksmiDIALOG_NEGATIVEITEM = 11;
    
    /* GLOBAL MESSAGES */
    public static final int ksmiSURFACE_CREATED = 12;
    /**
     * Numbered apart from the dialog ids: its 1 equals ksmiDIALOG_FARM_ITEM_PROGRESS, so the two
     * kinds of code must not be mixed in one switch.
     */
    public static final int ksmiHANDLER_DISMISS_TUTORIAL_DIALOG = 1;
    
    /**
     * Duration of Animations, in milliseconds
     */
    public static final int ksmANIMATION_DURATION = 400;
    
    /**
     * Values 20 to 24 sit above every dialog id and global message (0 to 12), so a mode code
     * cannot be mistaken for one of those.
     */
    public static final class SelectedMode {
        public static final int BUILD_ITEMSELECTED = 20; // Item to place is selected
        public static final int BUILD_REDESIGN_MODE = 21; // Redesign Mode
        public static final int BUILD_CLOSED = 22; // when Build closed
        public static final int BULK_GETMILK_BUTTON = 23;
        public static final int BUILD_NONE = 24; // No Item is selected
    }
    
    /**
     * Stored as an Integer view tag under R.id.view_tag_position_key. CVGameScreenViews.animate0
     * reads it to slide a BOTTOM view down and a TOP view up when hiding. Views tagged with any
     * other value change visibility without a slide.
     */
    public static class ScreenPosition {
        public static final int TOP = 0;
        public static final int BOTTOM = 1;
    }
    
    /**
     * Each key carries the com.aldator prefix so its name stays distinct from extras defined by
     * other packages; sender and receiver must use the same constant.
     */
    public static final class IntentExtraKeys {
        public static final String BUILD_ITEM_TYPE = "com.aldator.buildItemType";
        public static final String SELECTED_VIRTUAL_ITEM_ID = "com.aldator.selectedVirtualItemId";
        public static final String RESTART = "com.aldator.restart";
    }
    
    /**
     * The seven categories run 0 to 6. ALL_BUTTONS (7) and NIL (8) follow them, so a test such as
     * type < ALL_BUTTONS covers exactly the categories.
     */
    public static final class BuildItemType {
        public static final int PRODUCTION = 0;
        public static final int GOLDEARNING = 1;
        public static final int PLOTUPGRADES = 2;
        public static final int SOIL = 3;
        public static final int ANIMALENCLOSURE = 4;
        public static final int PROTECTION_DEFENSE = 5;
        public static final int DECORATIVES = 6;
        public static final int ALL_BUTTONS = 7;
        public static final int NIL = 8;
    }
    
    public static final class ChooseAnItemAction {
        public static final int ITEM_SELECTED = 0;
        public static final int ITEM_NONE = 1;
    }
    
    /**
     * NONE is 0 here but 4 in FarmObjectAction, 8 in DialogButton and 2 in PartyStatus, so a "no
     * action" value must be tested against the constant of its own group.
     */
    public static final class RedesignAction {
        public static final int NONE = 0;
        public static final int REMOVE = 1;
        public static final int ROTATE = 2;
        public static final int DONE = 3;
    }
    
    public static final class FarmObjectAction {
        public static final int USE_MILK = 0;
        public static final int BUY_MILK = 1;
        public static final int EARN_MILK = 2;
        public static final int BUY_PROTECTION = 3;
        public static final int NONE = 4;
    }
    
    /**
     * SL_DIALOG_NONE (8) comes after the button codes 0 to 7, so adding a button means renumbering
     * it or choosing a value past 8.
     */
    public static class DialogButton {
        public static final int SL_DIALOG_GOOD = 0;
        public static final int SL_DIALOG_BAD = 1;
        public static final int SL_DIALOG_VISIT_FARM = 2;
        public static final int SL_DIALOG_CLEAN = 3;
        public static final int SL_DIALOG_CLEAN_USING_MILK = 4;
        public static final int SL_DIALOG_BUY_MILK = 5;
        public static final int SL_DIALOG_LEVEL_UP_OK = 6;
        public static final int SL_DIALOG_INTRODUCTION_CONTINUE = 7;
        public static final int SL_DIALOG_NONE = 8;
    }
    
    public static class EarningStatus {
        public static final int SL_EARNING_BACK_BUTTON = 0;
        public static final int SL_EARNING_EARNMILK_BUTTON = 1;
        public static final int SL_TRANSACTION_STATE_PURCHASED = 2;
        public static final int SL_EARNING_NONE = 3;
    }
    
    /**
     * Five distinct codes starting at 1, so a returned code identifies which of these screens it
     * belongs to.
     */
    public static class IntentRequestCodes {
        public static final int MY_PARTY = 1;
        public static final int BUILD = 2;
        public static final int SETTINGS = 3;
        public static final int GET_MILK = 4;
        public static final int WALL = 5;
    }
    
    public static class SettingsStatus {
        public static final int ESETTINGS_STATUS_CLOSE = 0;
        public static final int ESETTINGS_STATUS_LOGOUT = 1;
        public static final int ESETTINGS_STATUS_NONE = 2;
    }
    
    /**
     * These run 0 to 4, while ksmiDIALOG_STOLEN is 10 and ksmiDIALOG_LEVELUP is 9. A stolen or
     * level-up value must therefore be compared with the constant from the group that produced it.
     */
    public static final class DialogConstant {
        public static final int SL_DIALOG_FRIEND_FARM_MODE = 0;
        public static final int SL_DIALOG_STOLEN = 1;
        public static final int SL_DIALOG_NEGETIVE_ITEM = 2;
        public static final int SL_DIALOG_LEVEL_UP = 3;
        public static final int SL_DIALOG_INTRODUCION = 4;
    }
    
    public static final class PartyStatus {
        public static final int CLOSED = 0;
        public static final int VISIT_USER = 1;
        public static final int NONE = 2;
    }
    
    /**
     * Values 0 to 9 index CVGameScreenViews.views, which holds 10 slots. ALL_VIEWS (10) is one
     * past the end and is handled there as "every view". NONE_BUTTON (11) matches no slot, and as
     * a single view id it fails that class's range assertion.
     */
    public static class ViewTag {
        public static final int BUILD_BUTTON = 0;
        public static final int WALL_BUTTON = 1;
        public static final int GETMILK_BUTTON = 2;
        public static final int MYPARTY_BUTTON = 3;
        public static final int OBJECTIVES_BUTTON = 4;
        public static final int USERDETAILS_BUTTON = 5;
        public static final int MILKGOLDCOUNT_VIEW = 6;
        public static final int SETTINGS_BUTTON = 7;
        public static final int HOME_BUTTON = 8;
        public static final int ADDHOLDER_BUTTON = 9;
        public static final int ALL_VIEWS = 10;
        public static final int NONE_BUTTON = 11;
    }
    
    public static class ScreenTag {
        public static final int GAME = 0;
        public static final int BUILD = 1;
    }
    
    /**
     * Steps run 1 to 11 in declared order. COUNT is 12, one past CROPWITHERED, so a loop from
     * WELCOME while below COUNT visits each step once.
     */
    public static class CropTutorialObjectives {
        public static final int WELCOME = 1;
        public static final int BUILDSOIL = 2;
        public static final int SOILSELECTED = 3;
        public static final int CHOOSECROP = 4;
        public static final int WAITFORCROP = 5;
        public static final int CROPREADY = 6;
        public static final int CROPHARVESTED = 7;
        public static final int SECONDCROPPLANTED = 8;
        public static final int SECONDCROPREADY = 9;
        public static final int SECONDCROPHARVESTED = 10;
        public static final int CROPWITHERED = 11;
        public static final int COUNT = 12;
    }
    
    /**
     * Numbered from 21 so no animal step equals a crop step (1 to 12). COUNT (29) is again one
     * past the last step, ANIMALSOLD (28).
     */
    public static class AnimalTutorialObjectives {
        public static final int HINTANIMENCLOSURE = 21;
        public static final int POINTBUILD = 22;
        public static final int WAITENCLSOUREBUILD = 23;
        public static final int HINTUSEMILK = 24;
        public static final int CHOOSEANIMAL = 25;
        public static final int WAITFORANIMAL = 26;
        public static final int ANIMALREADYTOSELL = 27;
        public static final int ANIMALSOLD = 28;
        public static final int COUNT = 29;
    }
    
    /**
     * Steps 1 and 2 equal WELCOME and BUILDSOIL by value, so a friend step cannot be told from a
     * crop step by its number alone.
     */
    public static class FriendTutorialObjectives {
        public static final int VISITOTHERSFARM = 1;
        public static final int FIRSTVISITTOFARM = 2;
        public static final int COUNT = 3;
    }
    
    /**
     * Verbs are grouped in blocks (0–6, 10–13, 21–27, 30–33, 40–42, 50, 60–65, 70–73, 80–81,
     * 90–96, 100–103, 200–206). No two verbs share a value, so one switch can dispatch all of
     * them. A new verb must avoid every value already in use.
     */
    public static final class MessageVerb {
        // Help Dialog
        public static final int TUTORIAL_DIALOG_HIDE_ARROW = 0;
        public static final int TUTORIAL_DIALOG_HIDE = 1;
        public static final int TUTORIAL_DIALOG_SHOW_ARROW = 2;
        public static final int TUTORIAL_DIALOG_SHOW = 3;
        public static final int TUTORIAL_DIALOG_START_ANIMATION = 4;
        public static final int TUTORIAL_DIALOG_STOP_ANIMATION = 5;
        public static final int TUTORIAL_SET_FONT = 6;
        
        // Splash
        public static final int SPLASH_UPDATE = 10;
        public static final int SPLASH_CLEAR = 11;
        
        public static final int SET_FRIEND = 12;
        public static final int START_GETMILK = 13;
        
        
        // Game Controls
        public static final int GAME_CTRLS_HIDE = 21;
        public static final int GAME_CTRLS_UPDATE_USERNAME = 22;
        public static final int GAME_CTRLS_SET_GOLD_COUNT = 23;
        public static final int GAME_CTRLS_SET_MILK_COUNT = 24;
        public static final int GAME_CTRLS_SET_AVATAR_IMG = 25;
        public static final int GAME_CTRLS_ENABLE = 26;
        public static final int GAME_CTRLS_ANIMATE = 27;
        
        
        // Farm Item Selection Dialog
        public static final int FARM_ITEM_SELECTION_DIALOG_SHOW = 30;
        public static final int FARM_ITEM_SELECTION_DIALOG_HIDE = 31;
        public static final int FARM_ITEM_SELECTION_DIALOG_SET_STATUS = 32;
        public static final int FARM_ITEM_SELECTION_DIALOG_SET_PANEL_ICON = 33;
        
        // StatusPanel
        public static final int STATUS_PANEL_HIDE = 64;
        public static final int STATUS_PANEL_SHOW = 65;
        
        public static final int BUILD_ENABLE_VIEW = 50;
        
        public static final int REDESIGN_VIEW_SHOW = 40;
        public static final int REDESIGN_ENABLE_BTN = 41;
        public static final int REDESIGN_VIEW_HIDE = 42;
        
        public static final int STATUS_PANEL_SET_STATUS = 60;
        public static final int STATUS_PANEL_UPDATE_STATUS_PANEL = 61;
        public static final int STATUS_PANEL_SET_PROTECTION_STATUS = 62;
        public static final int STATUS_PANEL_UPDATE_PROTECTION_TIME = 63;
        
        
        // Alerts and toasts
        public static final int ALERT_INIT = 70;
        public static final int ALERT_ADD_BTN = 71;
        public static final int ALERT_SHOW = 72;
        public static final int TOAST_SHOW = 73;
        
        // progress dialog
        public static final int DOWNLOAD_PROGRESS_SHOW = 80;
        public static final int DOWNLOAD_PROGRESS_UPDATE = 81;
        
        // Open Dialogs
        public static final int OPEN_BUILD = 90;
        public static final int OPEN_GETMILK = 91;
        public static final int OPEN_SETTINGS = 92;
        public static final int OPEN_MYPARTY = 93;
        public static final int OPEN_WALL = 94;
        public static final int OPEN_OBJECTIVES = 95;
        public static final int OPEN_HOME = 96;
        
        // Global Messages
        public static final int GLOBAL_SHOW_ERROR_DIALOG = 100;
        public static final int SHOW_PROGRESS_DIALOG = 101;
        public static final int HIDE_PROGRESS_DIALOG = 102;
        
        // engine
        public static final int SHUTDOWN = 103;
        
        /**
         * The extended dialog verbs start at 200, clear of every other block, so this block can
         * grow without meeting SHUTDOWN (103).
         */
        public static final int SHOW_GOOD_BAD_DIALOG = 200;
        public static final int HIDE_EXTENDED_DIALOG = 201;
        public static final int SHOW_STOLEN_DIALOG = 202;
        public static final int SHOW_LEVELUP_DIALOG = 203;
        public static final int SHOW_NEGATIVEITEM_DIALOG = 204;
        public static final int UPDATE_NEGATIVEITEM_DIALOG = 205;
        public static final int FARM_CLICKED = 206;
    }
    
    /**
     * Maps false to 0 and true to 1, so an int flag can be tested with == Bool.TRUE. Any value
     * other than 0 or 1 matches neither constant.
     */
    public static final class Bool {
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }
    
    /**
     * Each payload field is read by one of these exact strings, case included, such as the mixed
     * case in oID and soID. Renaming a constant's value changes which field is read.
     */
    public static final class PushNotificationKeys {
        public static final String ksmAPS = "aps";
        public static final String ksmALEART = "alert";
        public static final String ksmBODY = "body";
        public static final String ksmBADGE = "badge";
        public static final String ksmSOUND = "sound";
        public static final String ksmTOASTID = "igd";
        
        public static final String ksmOBJECTID = "oID";
        public static final String ksmSUBOBJECTID = "soID";
        public static final String ksmACTION = "a";
        public static final String ksmUSERID = "uid";
    }
    
    public static final class Avatar {
        public static final int DEFAULT_ID = 1;
        public static final int MAX_CNT = 4;
    }
}
