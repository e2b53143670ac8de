/*
 * Constants shared within the package for the social feature. They cover JSON key names for
 * requests and responses, index bounds for requested list ranges, a search character pattern,
 * message codes for a handler, tab identifiers and dialog ids.
 */
package com.aldator.myparty;

class CVMyPartyConstants 
{
    /*Request Hash Tags*/
    static final String ksmAVATAR_ID = "AvatarImageID";
    static final String ksmCOUNT = "Count";
    static final String ksmCURRENT_LEVEL = "CurrentLevel";
    static final String ksmCURRENT_XP = "CurrentXP";
    static final String ksmFRIEND_ACCEPT = "FriendAccept";
    static final String ksmFRIEND_ID = "FriendID";
    static final String ksmFRIEND_NAME = "FriendName";
    static final String ksmISFRIEND = "IsFriend";
    static final String ksmLIST_INDEX_END = "ListIndexEnd";
    static final String ksmLIST_INDEX_START = "ListIndexStart";
    static final String ksmMESSAGE_ID = "MessageID";
    static final String ksmORDER = "Order";
    static final String ksmRECENT = "Recent";
    static final String ksmREQUEST = "Request";
    static final String ksmSEARCH_NAME = "SearchName";    
    /**
     * Used by the community adapter both to drop the player's own entry and to key rows by name.
     */
    static final String ksmUSER_NAME = "UserName";
    static final String ksmWALL_MESSAGE = "WallMessage";
    static final String ksmWALL_POST_TIME = "WallPostTime";
    static final String ksmX_STATUS = "XStatus";    
    /*Returned Hash Tags*/
    static final String ksmWALL_MESSAGE_LIST        = "WallMsgList";
    /**
     * Key under which a response returns the community player list.
     */
    static final String ksmCOMMUNITY_MESSAGE_LIST   = "PlayerInfoList";
    /*Community Post Range Constants*/
    static final int ksmiCOMMUNITY_POST_START_INDEX         = 0;
    /**
     * Start and end indexes sent with list requests; the friends and invite lists define only an
     * end bound here.
     */
    static final int ksmiCOMMUNITY_POST_END_INDEX           = 25;
    static final int ksmiWALL_POST_START_INDEX              = 0;
    static final int ksmiWALL_POST_END_INDEX                = 40;
    static final int ksmiFRIENDS_POST_END_INDEX             = 500;
    static final int ksmiINVITE_FRIENDS_POST_END_INDEX      = 200;
    /*Search Constants*/
    static final String ksmALLOWEDCHARACTERS = "[^a-zA-Z0-9-/:;()&@\".,?\\[\\]\\{\\}#%^*+=_\\|!~<>\\$' ]";    
    
    /*Handler constants*/
    static final int ksmHANDLER_UPDATE_WALL                     = 1;
    static final int ksmHANDLER_INTERNET_CONNECTION_REQUIRED    = 2;
    static final int ksmHANDLER_UPDATE_COMMUNITY                = 3;
    static final int ksmHANDLER_UPDATE_FRIENDS                  = 4;
    static final int ksmHANDLER_UPDATE_INVITE                   = 5;
    static final int ksmHANDLER_INVITATION_SENT                 = 6;
    static final int ksmHANDLER_DISSABLE_MYPARTY_OPTION         = 7;
    static final int ksmHANDLER_MESSAGE                         = 8;
    static final int ksmHANDLER_WALL_POST_REMOVED               = 9;
    static final int ksmHANDLER_INVITE_REMOVED                  = 10;
    static final int ksmHANDLER_FRIEND_REMOVED                  = 11;
    static final int ksmHANDLER_INTERNET_CONNECTION_LOST        = 12;
    static final int ksmHANDLER_EMPTY_MESSAGE                   = 13;    
    static final int ksmHANDLER_EXCEPTION                       = 14;
    /**
     * Tab ids 1 to 4; the community adapter also compares avatar IDs against these values to
     * choose one of four avatar bitmaps.
     */
    static final int ksmTAB_COMMUNITY   = 1;
    static final int ksmTAB_FRIENDS     = 2;
    static final int ksmTAB_WALL        = 3;
    static final int ksmTAB_INVITE      = 4;
    /*Dialog ids*/
    static final int ksmMESSAGE_DIALOG = 1;
    static final int ksmCONFIRM_DIALOG = 2;     
}
