/*
 * Stores the farm objective in the given SharedPreferences and declares two native status setters,
 * one of which also takes a section.
 */
package com.aldator.gameengine.game.settings;

import android.content.SharedPreferences;

/**
 * Interact with card villager settings
 */
public class CVSettingsManager {

    private SharedPreferences mPrefs;

    public CVSettingsManager(SharedPreferences settingsPrefs) {
        this.mPrefs = settingsPrefs;
    }

    public static native void setStatus(int status);
    public static native void setStatus(int section, int status);


    public void saveFarmObjective(int objective) {
        // commit() writes synchronously, so the caller waits until the value is stored.
        mPrefs.edit().putInt("farmObjective", objective).commit();
    }

    public int getFarmObjective() {
        // Returns 1 when no objective has been saved yet.
        return mPrefs.getInt("farmObjective", 1);
    }

}
