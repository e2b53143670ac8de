/*
 * Writes user settings into the private "aldator" preferences file, the same file CVDownloader
 * uses to store the asset size.
 */
package com.aldator.gameengine.configstate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Used to manage the state/data of user across application
 */
public class CVGameState{

    private SharedPreferences mSharedPreferences;

    public CVGameState(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                "aldator", Context.MODE_PRIVATE);
    }

    /**
     * All three values go into one editor and are written with a synchronous commit.
     */
    public void saveSettings(int avatar, boolean pushnotification,String userId) {
        mSharedPreferences.edit()
        .putInt("avatar", avatar)
        .putBoolean("pushnotification", pushnotification)
        .putString("userid", userId)
        .commit();
    }
}
