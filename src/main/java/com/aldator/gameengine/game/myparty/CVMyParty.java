/*
 * Exposes native setters for a status value and a visitee user name.
 */
package com.aldator.gameengine.game.myparty;

public class CVMyParty {
    public static native void setStatus(int status);
    public static native void setVisiteeUserName(String userName);
}
