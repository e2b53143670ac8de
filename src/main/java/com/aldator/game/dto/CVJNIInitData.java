/*
 * Gathers view size, user and device identity, three file locations, two extra strings, a version
 * string and a restart flag into one object. The constructor copies every argument into its public
 * field, in declaration order.
 */
package com.aldator.game.dto;

public class CVJNIInitData
{
    public int viewWidth;
    public int viewHeight;
    public String userName;
    public boolean newUser;
    public String deviceId;
    public String assetsFileLoc;
    public String downloadsFileLoc;
    public String splashDownloadsLoc;
    public String localStrAnimalProtection;
    public String localStrSoilProtection;
    public String versionNumber;
    public boolean restart;

    /**
     * Parameters come in the same order as the fields. isNewUser fills newUser, and each
     * a-prefixed parameter fills the unprefixed field. No argument is checked, so nulls pass
     * straight through.
     */
    public CVJNIInitData(	int aViewWidth, int aViewHeight,
                            String aUserName, boolean isNewUser, String aDeviceId,
                            String assetsFileLoc, String downloadsFileLoc, String splashDownloadsLoc,
                            String localStrAnimalProtection, String localStrSoilProtection,
                            String aVersionNumber, boolean aRestart)
    {
        this.viewWidth = aViewWidth;
        this.viewHeight = aViewHeight;
        this.userName = aUserName;
        this.newUser = isNewUser;
        this.deviceId = aDeviceId;
        // Parameter and field share a name here, so this. is required. Without it the parameter
        // would be assigned to itself and the field would stay null.
        this.assetsFileLoc = assetsFileLoc;
        this.downloadsFileLoc = downloadsFileLoc;
        this.splashDownloadsLoc = splashDownloadsLoc;
        this.localStrAnimalProtection = localStrAnimalProtection;
        this.localStrSoilProtection = localStrSoilProtection;
        this.versionNumber = aVersionNumber;
        this.restart = aRestart;
    }
}
